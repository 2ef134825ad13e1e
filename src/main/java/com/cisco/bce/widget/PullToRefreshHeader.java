/*
 * The header of a PullToRefreshListView. Its visible height is the layout height of an inflated
 * container that starts at zero and sits at the bottom of this layout. It tracks an integer state
 * and shows the progress bar only in state 2. It also builds a pair of half-turn rotate
 * animations.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cisco.bce.R;

public class PullToRefreshHeader extends LinearLayout {
    final PullToRefreshListView listView;
    
    private int state;
    
    private LinearLayout container;
    
    private ProgressBar progressBar;
    
    private Animation rotateUp;    
    private Animation rotateDown;
    
    private final int flipDuration;
	
	public PullToRefreshHeader(PullToRefreshListView pullToRefreshListView, Context context) {
		super(context);
		this.listView = pullToRefreshListView;
		// Since the state starts at 0, calling setState(0) before any other state does nothing.
		this.state = 0;
		this.flipDuration = 180;
		init(context);
	}

	private void init(Context context) {
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                LayoutParams.FILL_PARENT, 0);
	        container = (LinearLayout) LayoutInflater.from(context).inflate(
	                R.layout.pull_to_refresh_listview_header, null);
	        addView(container, lp);
	        setGravity(Gravity.BOTTOM);

	        progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_listview_header_progressbar);

	        // Turns from 0 to -180 degrees around the view's centre over flipDuration (180 ms),
	        // and fillAfter holds the final angle. rotateDown runs the same turn in reverse.
	        rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
	                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        rotateUp.setDuration(flipDuration);
	        rotateUp.setFillAfter(true);
	        rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
	                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        rotateDown.setDuration(flipDuration);
	        rotateDown.setFillAfter(true);
	}

    public int getVisibleHeight() {
        // Returns the height last set on the container's layout params, not its measured height.
        return container.getLayoutParams().height;
    }

    public void setState(int newState) {
        // Repeating the current state changes nothing.
        if (newState == this.state) {
            return;
        }

        // the progress bar is shown only in state 2
        if (newState == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        this.state = newState;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0. For example, -20 collapses the header entirely.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }
}
