/*
 * Animates a view's left and top margins from a start point to an end point over 400 ms. On every
 * frame it rewrites the view's RelativeLayout parameters and asks for a new layout pass.
 */
package com.cisco.bce.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {

    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;

    private View view;

    public MarginAnimation(View v, float fromX, float toX, float fromY, float toY) {
        view = v;
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        setDuration(400);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // This is linear interpolation. With fromX 0, toX 200 and interpolatedTime 0.25, the left
        // margin is 0 + 200 * 0.25 = 50.
        float XMargin = fromX + (( toX - fromX ) * interpolatedTime);
        float YMargin = fromY + (( toY - fromY ) * interpolatedTime);
        // The cast needs the view's parent to give it RelativeLayout parameters; any other layout
        // type throws ClassCastException.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Fractions are dropped by the int cast, and the right and bottom margins are always reset
        // to 0.
        p.setMargins((int)XMargin, (int)YMargin, 0, 0);
        view.requestLayout();
    }
}
