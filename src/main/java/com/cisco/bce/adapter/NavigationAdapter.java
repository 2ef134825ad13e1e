/*
 * Builds navigation rows from NavigationElement items: account rows show an address, folder rows
 * show a title, an icon and a count, and any other element shows its title alone. Rows are built
 * in getRowView from either itemLayoutRes or dropDownLayoutRes. Whether those two ids differ
 * decides the text size, whether rows attach their own click listeners and padding, and how folder
 * labels look in the collapsed view. Account clicks reach itemClickListener through
 * NavigationClickListener, and folder rows get a PositionClickListener. Only account and folder
 * rows are enabled.
 */
package com.cisco.bce.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.AccountMetrics;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.FolderMetrics;
import com.cisco.bce.dbObject.NavigationElement;
import com.cisco.bce.db.AccountDao;
import com.cisco.bce.widget.ModalBackgroundWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationAdapter extends FilterableListAdapter {

	/**
	 * Maps Folder constants to drawable ids, with entries only for inbox, sent and manage.
	 */
	private static Map folderIcons = new HashMap();
	static {
		folderIcons.put(Folder.INBOX, R.drawable.icon_inbox);
		folderIcons.put(Folder.SENT, R.drawable.icon_sent);
		folderIcons.put(Folder.MANAGE, R.drawable.icon_manage);
	}

	private int itemLayoutRes;
	private int dropDownLayoutRes;

	public NavigationAdapter(Context context, int itemLayoutRes, List items) {
		super(context, itemLayoutRes, items);

		this.itemLayoutRes = itemLayoutRes;
		// Both layouts start equal, so hasDropDownLayout stays false until setDropDownLayout picks a
		// different layout.
		this.dropDownLayoutRes = itemLayoutRes;
	}

	@Override
	public void setDropDownLayout(int dropDownLayoutRes) {
		this.dropDownLayoutRes = dropDownLayoutRes;
	}

	/**
	 * Package-private so NavigationClickListener can read it on click. It may stay null, in which
	 * case clicks do nothing.
	 */
	com.cisco.bce.host.ItemSelectListener itemClickListener;

	public void setItemClickListener(com.cisco.bce.host.ItemSelectListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * A null list is ignored, which keeps the current items and skips the redraw.
	 */
	public void updateItems(List items) {
		if (items != null) {
			setItems(items);

			notifyDataSetChanged();
		}
	}

	private boolean hasDropDownLayout() {
		return itemLayoutRes != dropDownLayoutRes;
	}

	/**
	 * Compares against the layout argument passed to getRowView, so it is true only for rows built
	 * by getView.
	 */
	private boolean isViewLayout(int itemLayoutRes) {
		return this.itemLayoutRes == itemLayoutRes;
	}

	/**
	 * getView and getDropDownView delegate inflation to the same method
	 * 
	 * @param position the position of the row in the list
	 * @param convertView the row view to reuse, if any
	 * @param parent the parent view of the row
	 * @param itemLayoutRes the layout to inflate for a new row
	 * @return the row view
	 */
	private View getRowView(int position, View convertView, ViewGroup parent, int itemLayoutRes) {
		View view = null;
		RowViews holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(itemLayoutRes, parent, false);

			holder = new RowViews();
			holder.labelView = (TextView) convertView.findViewById(android.R.id.text1);
			holder.valueView = (TextView) convertView.findViewById(R.id.header);
			holder.detailView = (TextView) convertView.findViewById(R.id.counterLabel);
			holder.container = (ViewGroup) convertView.findViewById(R.id.backgroundPlace);

			convertView.setTag(holder);

			view = (View) convertView;
		} else {
			if (convertView instanceof ModalBackgroundWrapper) {
				// A recycled row wrapped in a ModalBackgroundWrapper keeps its holder on the
				// wrapper's first child, the inflated row that received the tag.
				holder = (RowViews) ((ModalBackgroundWrapper) convertView).getChildAt(0).getTag();

				view = (View) convertView;
			} else {
				holder = (RowViews) convertView.getTag();

				view = (View) convertView;
			}
		}

		NavigationElement element = (NavigationElement) getItem(position);

		if (element instanceof AccountMetrics) {
			AccountMetrics metrics = (AccountMetrics) element;

			// The account's own address wins when it is non-empty, and the DAO lookup is the
			// fallback. getEmailAddress must not return null, since isEmpty is called on it.
			String value = AccountDao.getEmail(metrics.getAccount());

			if (!metrics.getAccount().getEmailAddress().isEmpty()) {
				value = metrics.getAccount().getEmailAddress();
			}

			holder.detailView.setVisibility(View.GONE);
			// A separate drop-down layout gets the larger textMediumPlus size; otherwise
			// textMediumLow is used.
			if (hasDropDownLayout()) {
				applyTextStyle(holder.labelView, value, R.dimen.textMediumPlus, R.dimen.indentMediumPlus, R.color.blue_cisco, 0);
			}
			else {
				applyTextStyle(holder.labelView, value, R.dimen.textMediumLow, R.dimen.indentMediumPlus, R.color.blue_cisco, 0);
			}

			// Only layouts with a header view have valueView. There the header is hidden and the
			// label turns black, overriding the blue set above.
			if (holder.valueView != null) {
				holder.valueView.setVisibility(View.GONE);
				holder.labelView.setTextColor(getContext().getResources().getColor(android.R.color.black));
			}

			if (holder.container != null) {
				holder.container.setBackgroundResource(R.drawable.account_item_background);
			}

			// Rows attach their own listener only when both layouts are the same. A new listener
			// on each bind keeps the position current for recycled rows.
			if (!hasDropDownLayout()) {
				NavigationClickListener onClickListener = new NavigationClickListener(this, position);
				if (view instanceof ModalBackgroundWrapper) {
					((ModalBackgroundWrapper) view).getChildAt(0).setOnClickListener(onClickListener);
				} else {
					view.setOnClickListener(onClickListener);
				}
			}
		} else if (element instanceof FolderMetrics) {
			FolderMetrics metrics = (FolderMetrics) element;

			holder.detailView.setVisibility(View.VISIBLE);
			holder.detailView.setText(String.valueOf(metrics.getCount()));

			if (hasDropDownLayout()) {
				// A folder code with no entry in folderIcons yields null, and unboxing that null
				// for the int parameter throws.
				applyTextStyle(holder.labelView, metrics.getTitle(), R.dimen.textMediumLow, R.dimen.indentMediumPlus, android.R.color.black,
						(Integer) folderIcons.get(Folder.fromCode(metrics.getId())));
			}
			else {
				applyTextStyle(holder.labelView, metrics.getTitle(), R.dimen.textMediumLow, R.dimen.indentMediumPlus, android.R.color.black,
						(Integer) folderIcons.get(Folder.fromCode(metrics.getId())));
			}

			if (!hasDropDownLayout()) {
				PositionClickListener onClickListener = new PositionClickListener(this, position);
				if (view instanceof ModalBackgroundWrapper) {
					((ModalBackgroundWrapper) view).getChildAt(0).setOnClickListener(onClickListener);
				} else {
					view.setOnClickListener(onClickListener);
				}

				// Applies indentMedium, converted to whole pixels, on all four sides.
				int padding = getContext().getResources().getDimensionPixelSize(R.dimen.indentMedium);
				view.setPadding(padding, padding, padding, padding);
			}
			else if(isViewLayout(itemLayoutRes)) {
				holder.labelView.setTextColor(0xffffffff);
				holder.labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.labelView.setCompoundDrawablePadding(0);
			}

			// Header views show the owning account's address, chosen the same way as for account
			// rows.
			if (holder.valueView != null) {
				String value = AccountDao.getEmail(metrics.getAccount());

				if (!metrics.getAccount().getEmailAddress().isEmpty()) {
					value = metrics.getAccount().getEmailAddress();
				}

				holder.valueView.setText(value);
			}

			if (holder.container != null) {
				holder.container.setBackgroundResource(R.drawable.back_clickable);
			}
		} else {
			// Any other element keeps only its title, on a transparent background.
			view.setBackgroundResource(android.R.color.transparent);

			holder.labelView.setText(element.getTitle());
		}

		return view;
	}

	/**
	 * Sets a label's text, size, color and optional left icon in one place. getDimension returns
	 * pixels, and dividing by density gives the value setTextSize reads as sp; for example, 24 px
	 * at density 2.0 becomes 12. An icon of 0 clears all drawables and padding, so recycled rows
	 * lose any old icon.
	 */
	private void applyTextStyle(TextView labelView, String text, int textsize, int padding, int color, int icon) {
		labelView.setText(text);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		labelView.setTextSize(getContext().getResources().getDimension(textsize) / dm.density);
		labelView.setTextColor(getContext().getResources().getColor(color));
		if (icon != 0) {
			labelView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			labelView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.indentMedium));
		}
		else {
			labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			labelView.setCompoundDrawablePadding(0);
		}
	}

	@Override
	public long getItemId(int position) {
		NavigationElement element = (NavigationElement) getItem(position);

		// Accounts use their own id and folder rows use their account's id, so an account and its
		// folders share one id. Other elements fall back to the superclass id.
		return element instanceof AccountMetrics ? ((AccountMetrics) element).getId()
				: element instanceof FolderMetrics ? ((FolderMetrics) element).getAccount().getId() : super.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// One layout serves every row, and the action bar's Spinner takes one view type only.
		return 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent, dropDownLayoutRes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent, itemLayoutRes);
	}

	@Override
	public boolean isEnabled(int position) {
		NavigationElement element = ((NavigationElement) getItem(position));
		// Matches areAllItemsEnabled returning false: header-like elements can be neither clicked
		// nor selected.
		return element instanceof FolderMetrics || element instanceof AccountMetrics;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

}
