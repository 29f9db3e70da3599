// Stands in for the drag-and-drop list library's ListView. Touching a row's handle picks the row
// up, the row follows the finger, and lifting the finger drops it on the row underneath.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {

    private DragNDropAdapter mAdapter;
    private boolean mDraggingEnabled = true;
    private int mStartPosition = INVALID_POSITION;
    private int mEndPosition = INVALID_POSITION;
    private View mDragView;
    private float mDownY;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    public void setDraggingEnabled(boolean enabled) {
        mDraggingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag((int) ev.getX(), (int) ev.getY());
        }
        return mDragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragView.setTranslationY(ev.getY() - mDownY);
                int position = rowAt((int) ev.getY());
                if (position != INVALID_POSITION) {
                    mEndPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(mEndPosition);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(mStartPosition);
                break;
        }
        return true;
    }

    private void startDrag(int x, int y) {
        if (!mDraggingEnabled || mAdapter == null) {
            return;
        }
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(mAdapter.getDragHandler());
        if (handle == null || !handle.isShown()) {
            return;
        }
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        if (!rect.contains(x, y)) {
            return;
        }
        mStartPosition = position;
        mEndPosition = position;
        mDragView = row;
        mDownY = y;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mAdapter.onItemDrag(this, row, position, getItemIdAtPosition(position));
    }

    /** The row laid out at y, leaving aside where the dragged row has been moved to. */
    private int rowAt(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    private void endDrag(int endPosition) {
        View row = mDragView;
        int startPosition = mStartPosition;
        row.setTranslationY(0);
        mDragView = null;
        mStartPosition = INVALID_POSITION;
        mEndPosition = INVALID_POSITION;
        mAdapter.onItemDrop(this, row, startPosition, endPosition, getItemIdAtPosition(startPosition));
    }
}
