/*
 * A ScrollView that, when asked to give focus to a child, reports success without focusing any
 * child. Focus therefore stays where it was when the scroll view is entered.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Custom scrollview that does NOT hand focus to its children when asked to.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true without calling super tells the caller focus was handled, so no descendant is
     * focused.
     */
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
