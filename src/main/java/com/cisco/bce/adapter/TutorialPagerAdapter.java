/*
 * Pages a list of TutorialItem entries for a ViewPager from one page layout. destroyItem parks
 * each removed page in recycledViews, and instantiateItem takes the first parked page before
 * inflating a new one. Every page gets its holder tag at inflation, so a reused page always
 * carries one.
 */
package com.cisco.bce.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.model.TutorialItem;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {

	private Context context;
	private List items;

	private List recycledViews = new ArrayList();

	public TutorialPagerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is returned as its own key, so a key matches only its own view.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		recycledViews.add((View) object);

		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = null;
		TutorialPageHolder holder = null;

		// New pages are inflated only when no destroyed page is waiting for reuse.
		if (recycledViews.isEmpty()) {
			page = LayoutInflater.from(context).inflate(R.layout.item_tutorial, container, false);

			holder = new TutorialPageHolder(this);
			holder.numberLabel = (TextView) page.findViewById(R.id.numberLabel);
			holder.descLabel = (TextView) page.findViewById(R.id.descLabel);
			holder.image = (ImageView) page.findViewById(R.id.image);

			page.setTag(holder);
		} else {
			page = (View) recycledViews.get(0);
			recycledViews.remove(0);

			holder = (TutorialPageHolder) page.getTag();
		}

		// load content
		holder.numberLabel.setText(String.valueOf(position + 1));
		// Page numbers are one-based (position 0 shows 1). Text comes from getTitleRes and the
		// image from getMessageRes, so those ids must suit these views.
		holder.descLabel.setText(((TutorialItem) items.get(position)).getTitleRes());
		holder.image.setImageResource(((TutorialItem) items.get(position)).getMessageRes());

		// Index 0 places the page first in the container's child order.
		container.addView(page, 0);

		return page;
	}

}
