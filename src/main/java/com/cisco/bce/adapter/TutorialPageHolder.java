/*
 * Caches a tutorial page's number label, description label and image, plus the owning pager
 * adapter.
 */
package com.cisco.bce.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TutorialPageHolder {

	final TutorialPagerAdapter adapter;
	TextView numberLabel;
	TextView descLabel;
	ImageView image;

	TutorialPageHolder(TutorialPagerAdapter adapter) {
		this.adapter = adapter;
	}

}
