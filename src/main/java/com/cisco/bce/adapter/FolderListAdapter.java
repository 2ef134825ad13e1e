/*
 * Adapter that lists folder names from a string array, building each row from the pick_folder_item
 * layout and caching a FolderViewHolder in the view tag. updateFolders swaps in a new array and a
 * selected name. When highlighting is enabled, the row whose name equals the selected one gets a
 * grey background and all other rows stay transparent.
 */
package com.cisco.bce.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

public class FolderListAdapter extends BaseAdapter {
	private String[] items = {};
	private boolean highlightEnabled = false;
	private String selectedItem = null;
	private LayoutInflater inflater;

	public FolderListAdapter(Activity context, String[] items) {
		super();
		this.inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public String getFolderName(int position) {
		return this.items[position];
	}

	public void setHighlightEnabled(boolean enabled) {
		this.highlightEnabled = enabled;
	}

	public void updateFolders(String[] items, String selectedItem) {
		// A null array is ignored, leaving the current folders and selection in place.
		if (items != null) {
			this.items = items;
			this.selectedItem = selectedItem;
			this.notifyDataSetChanged();
		}
	}

	public int getCount() {
		return this.items.length;
	}

	public Object getItem(int position) {
		return getFolderName(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pick_folder_item, null);
			holder = new FolderViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.nameFolderWrapper);
			convertView.setTag(holder);
		} else {
			// A recycled view may carry a tag of another type, so the holder is rebuilt and
			// re-tagged instead of cast.
			if (convertView.getTag() instanceof FolderViewHolder) {
				holder = (FolderViewHolder) convertView.getTag();
			} else {
				holder = new FolderViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.nameFolderWrapper);
				convertView.setTag(holder);
			}
		}
		String item = this.items[position];
		// Null or empty names skip setText, so the label keeps whatever text it already has.
		if (item != null && !item.isEmpty() && !item.equals("")) {
			holder.nameView.setText(item);
		}
		// The background is reset on every bind first, so a recycled row that was highlighted does
		// not stay grey.
		convertView.setBackgroundColor(ApplicationContext.getInstance().getResources()
										.getColor(R.color.transparent));
		if (highlightEnabled && selectedItem != null && item.equals(selectedItem)) {
			convertView.setBackgroundColor(ApplicationContext.getInstance().getResources()
											.getColor(R.color.grey_cisco_ux));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
