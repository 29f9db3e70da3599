/*
 * Animates a view's layout height between 0 and a target: it grows when down is true and shrinks
 * otherwise. Each frame sets the new height and requests layout.
 */
package com.solrenex.techscouttouch;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    View view;
    int targetHeight;
    boolean down;

    public HeightAnimation(View view, int targetHeight, boolean down) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.down = down;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For a target of 200 at time 0.25, down gives 50 and up gives 150. The int cast truncates
        // fractions.
        int newHeight = (int) (down ? targetHeight * interpolatedTime : targetHeight * (1 - interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the animation system that the view's bounds change during the
        // animation.
        return true;
    }
}
