/*
 * Turns a touch on a view into one of four swipe callbacks on a SwipeInterface by comparing where
 * the finger went down with where it lifted. The down position is stored on ACTION_DOWN and
 * compared on ACTION_UP. A movement counts only if it exceeds minDistance pixels.
 */
package com.solrenex.techscouttouch;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ViewSwipeDetector implements View.OnTouchListener {
    static final String logTag = "ActivitySwipeDetector";
    private SwipeInterface activity;
    /**
     * This field is static, so it holds the value set by the most recently built detector.
     */
    static int minDistance ;
    private float downX, downY, upX, upY;

    /**
     * The threshold is 30 dp in pixels, truncated to an int, so density 1.5 gives 45.
     */
    public ViewSwipeDetector(SwipeInterface activity, float density){
        this.activity = activity;
        //Need at least 30 dp movements
        minDistance = (int) (30 * density);
    }

    public void onRightToLeftSwipe(View v){
        Log.i(logTag, "RightToLeftSwipe!");
        activity.right2left(v);
    }

    public void onLeftToRightSwipe(View v){
        Log.i(logTag, "LeftToRightSwipe!");
        activity.left2right(v);
    }

    public void onTopToBottomSwipe(View v){
        Log.i(logTag, "onTopToBottomSwipe!");
        activity.top2bottom(v);
    }

    public void onBottomToTopSwipe(View v){
        Log.i(logTag, "onBottomToTopSwipe!");
        activity.bottom2top(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up events are used, and every path returns false, so the view still
        // receives the events.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return false;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Each delta is start minus end, so a negative deltaX means the finger moved
                // right. The horizontal test comes first, so a diagonal swipe past both thresholds
                // reports only the horizontal swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                //HORIZONTAL SCROLL
                if(Math.abs(deltaX) > minDistance){
                    // left or right
                    if(deltaX < 0) { this.onLeftToRightSwipe(v); return false; }
                    if(deltaX > 0) { this.onRightToLeftSwipe(v); return false; }
                } else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + minDistance);
                }

                //VERTICAL SCROLL
                if(Math.abs(deltaY) > minDistance){
                    // top or down
                    if(deltaY < 0) { this.onTopToBottomSwipe(v); return false; }
                    if(deltaY > 0) { this.onBottomToTopSwipe(v); return false; }
                } else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + minDistance);
                }

                return false;
            }
        }
        return false;
    }

}
