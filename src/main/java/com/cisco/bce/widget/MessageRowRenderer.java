/*
 * Fills a message row from a Message through an ItemViewHolder that must already be stored as the
 * view's tag; any other tag type makes each method throw ClassCastException. bindMessage sets the
 * selection, background, subject, date and icons. The two rect methods return child bounds shifted
 * down by clipAmount.
 */
package com.cisco.bce.widget;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.utils.DateUtils;

public class MessageRowRenderer {
	/**
	 * Only the vertical edges move. Example: selector top 10, bottom 60, clipAmount 20 gives a
	 * rect from 30 to 80 with left and right unchanged.
	 */
	public RectF getCheckBoxRect(View view, float clipAmount) {
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		RectF rect = new RectF(holder.selector.getLeft(), holder.selector.getTop() + clipAmount, holder.selector.getRight(), holder.selector.getBottom()
				+ clipAmount);
		return rect;
	}

	public void bindMessage(View view, Message model, int position, boolean isSelected, boolean collapsed) {
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		holder.selector.setChecked(isSelected);

		// Only the first row gets a plain white background; every later position gets the
		// manage_group drawable.
		if (position == 0) {
			holder.itemWrapper.setBackgroundResource(android.R.color.white);
		} else {
			holder.itemWrapper.setBackgroundResource(R.drawable.manage_group);
		}

		// Throws if the subject is null; text that is only whitespace counts as no subject.
		if (!TextUtils.isEmpty(model.getSubject().trim())) {
			holder.subjectView.setText(model.getSubject());
		} else {
			holder.subjectView.setText(view.getContext().getString(R.string.label_no_subject));
		}


		// The same sent time feeds whichever date formatter the layout check below selects.
		long sent = model.getSentTime();


		/*
		 * Two-pane layouts use the short date form, except seven inch tablets in portrait;
		 * all other layouts use the multi-line date and time.
		 */
		if ((view.getResources().getBoolean(R.bool.two_pane) && (view.getResources().getBoolean(R.bool.tablet_landscape_mode)) || (view.getResources()
				.getBoolean(R.bool.two_pane) && !view.getResources().getBoolean(R.bool.seven_inch_tab)))) {
			holder.dateView.setText(DateUtils.formatDateShort(sent));
		} else {
			holder.dateView.setText(DateUtils.formatDateTimeMultiline(sent));
		}

		// The sent-from-mobile icon is hidden on every bind, whatever the message holds.
		holder.sentFromMobileIcon.setVisibility(View.GONE);
		// The arrow points up while the group is collapsed and down while it is expanded.
		if (collapsed) {
			holder.collapseIcon.setImageResource(R.drawable.icon_manage_group_arrow_up);
		} else {
			holder.collapseIcon.setImageResource(R.drawable.icon_manage_group_arrow_down);
		}

	}

	/**
	 * Applies the same clipAmount shift as getCheckBoxRect, but to the collapse wrapper's bounds.
	 */
	public RectF getLockedTextRect(View view, float clipAmount) {
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		RectF rect = new RectF(holder.collapseWrapper.getLeft(), holder.collapseWrapper.getTop() + clipAmount, holder.collapseWrapper.getRight(), holder.collapseWrapper.getBottom()
				+ clipAmount);
		return rect;
	}
}
