/*
 * Animates a view's width and height from start sizes to target sizes over 400 ms. It writes the
 * interpolated size into the view's layout parameters on each frame and then requests a layout.
 */
package com.cisco.bce.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private float toHeight;
    private float toWidth;

    private float fromHeight;
    private float fromWidth;

    private View view;

    public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.toHeight = toHeight;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.fromWidth = fromWidth;
        view = v;
        setDuration(400);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With fromHeight 100, toHeight 300 and interpolatedTime 0.5, height is 200 * 0.5 + 100 =
        // 200.
        float height = ( toHeight - fromHeight ) * interpolatedTime + fromHeight;
        float width = ( toWidth - fromWidth ) * interpolatedTime + fromWidth;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // The int cast truncates, so with a target of 300.7 the final frame applies 300.
        p.height = (int) height;
        p.width = (int) width;
        view.requestLayout();
    }
}
