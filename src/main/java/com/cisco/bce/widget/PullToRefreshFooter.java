/*
 * The footer of a PullToRefreshListView. It inflates its layout into itself and exposes the inner
 * content view's bottom margin through a getter and a setter.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.bce.R;

public class PullToRefreshFooter extends LinearLayout {
    final PullToRefreshListView listView;
    private Context context;
    private View contentView;

	public PullToRefreshFooter(PullToRefreshListView pullToRefreshListView, Context context) {
		super(context);
		this.listView = pullToRefreshListView;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		
		// Inflating with a null parent drops the layout root's own parameters, so full-width,
		// wrap-content parameters are applied after adding it.
		LinearLayout footerView = (LinearLayout) layoutInflater.inflate(R.layout.pull_to_refresh_listview_footer, null);
		addView(footerView);
		footerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		contentView = footerView.findViewById(R.id.pull_to_refresh_listview_footer_content);
	}
	
	public int getBottomMargin() {
		// Inside this LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, so the
		// content view's parent must be a LinearLayout for this cast to hold.
		LayoutParams contentViewLayoutParams = (LayoutParams)contentView.getLayoutParams();
		int bottomMargin = contentViewLayoutParams.bottomMargin;
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		// if bottomMargin is >= 0
		if (bottomMargin >= 0) {
			// A negative value leaves the previous margin unchanged.
			LayoutParams layoutParams = (LayoutParams)contentView.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			contentView.setLayoutParams(layoutParams);
		}
	}

	public void setState(int state) {
	}
}
