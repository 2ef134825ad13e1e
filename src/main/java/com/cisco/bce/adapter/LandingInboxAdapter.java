/*
 * Message list adapter on top of FilterableListAdapter that uses the landing_inbox_item layout and
 * a MessageRowBinder for every row. It holds the folder id that decides whether rows show the
 * sender or the recipients. It also holds the two listeners that row clicks and selector clicks
 * are forwarded to. Row ids come from message ids, so they stay stable across filtering.
 */
package com.cisco.bce.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.host.ItemClickListener;
import com.cisco.bce.host.ItemSelectListener;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

public class LandingInboxAdapter extends FilterableListAdapter {

	ItemSelectListener itemClickListener;
	ItemClickListener selectorClickListener;
	long folderId;

	public LandingInboxAdapter(Activity context, List messages, long folderId) {
		super(context, R.layout.landing_inbox_item, messages);
		this.folderId = folderId;
		setRowBinder(new MessageRowBinder(this));
	}
	
	public void bindRecipientsLabel(Message message, TextView recipientsLabel) {
		List<SingleRecipient> to = message.getRecipients();
		List<SingleRecipient> cc = message.getCcRecipients();
		String nameEmailString = "";
		// Set to -1 once a first recipient is shown, so the count that follows covers only the
		// others.
		int needsToPadNum = 0;
		if (to.size() > 0) {
			nameEmailString = to.get(0).toString();
			needsToPadNum = -1;
		} else if (cc.size() > 0) {
			nameEmailString = cc.get(0).toString();
			needsToPadNum = -1;
		}
		// Example: 2 To and 1 Cc recipients give 2 + 1 - 1 = 2 more; with no recipients the name
		// stays empty and the label is cleared.
		int needsExtraText = to.size() + cc.size() + needsToPadNum;
		if (!nameEmailString.isEmpty() && needsExtraText > 0) {
			String moreRecipients =
					getContext().getString(
							R.string.more_recipients,
							nameEmailString, needsExtraText);
			recipientsLabel.setText(moreRecipients);
			recipientsLabel.measure(0, 0);
			float textSize = recipientsLabel.getTextSize();
			DisplayMetrics metrics = recipientsLabel.getContext()
					.getResources().getDisplayMetrics();
			float screenWidth = metrics.widthPixels;
			float maxWidth;
			if (recipientsLabel.getContext().getResources()
					.getBoolean(R.bool.two_pane)) {
				maxWidth = screenWidth * .5f;
			} else {
				maxWidth = screenWidth * .75f;
			}
			float scale = metrics.density;
			float textLength = moreRecipients.length();
			// Estimates how many characters fit: the width budget (half the screen in two-pane
			// layouts, three quarters otherwise) divided by the text size, times density. Example:
			// 1080 px, one pane, 42 px text, density 3 gives 810 / 42 * 3 ≈ 57.9.
			float availableLength = (maxWidth / textSize) * scale;
			// Shorten the first recipient so the label fits the available width
			if (availableLength < textLength) {
				// Cuts the first recipient by the overflow count; if the overflow exceeds its
				// length, nothing of the name is kept.
				String insert =
						nameEmailString.substring(0, Math.max(0, nameEmailString.length()
								- (int) (textLength - availableLength)));
				// Continuing the example, a 70-character label cuts (int)(70 - 57.9) = 12
				// characters off the end of the first recipient before the ellipsis.
				insert = insert + "...";
				moreRecipients =
						getContext().getString(
								R.string.more_recipients, insert,
								needsExtraText);
			}
			nameEmailString = moreRecipients;
		}
		recipientsLabel.setText(nameEmailString);
	}

	public void setSelectorClickListener(ItemClickListener selectorClickListener) {
		this.selectorClickListener = selectorClickListener;
	}

	public void setItemClickListener(ItemSelectListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void updateItems(List items, long folderId) {
		if (items != null) {
			this.folderId = folderId;
			setItems(items);
			// A null list is ignored, keeping the current folder id and items.
			this.notifyDataSetChanged();
		}
	}

	public long getItemId(int position) {
		Message message = (Message) getItem(position);
		return message.getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
