/*
 * Shows a list of File objects as rows, each with a name and an icon that tells regular files from
 * everything else. Row views are reused through a FileListViewHolder kept as each row's tag, so
 * lookups happen only on first inflation.
 */
package com.cisco.bce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ArrayAdapter {

	private int itemLayoutRes;
	private int textViewId;

	public FileListAdapter(Context context, int resource, int textViewResourceId, List files) {
		super(context, resource, textViewResourceId, files);

		itemLayoutRes = resource;
		textViewId = textViewResourceId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileListViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating against parent with attachToRoot false applies the row's layout params
			// without adding the row to parent.
			convertView = inflater.inflate(itemLayoutRes, parent, false);

			holder = new FileListViewHolder(this);
			holder.iconView = (ImageView) convertView.findViewById(R.id.file_manager_image);
			holder.nameView = (TextView) convertView.findViewById(textViewId);

			convertView.setTag(holder);
		} else {
			holder = (FileListViewHolder) convertView.getTag();
		}

		File file = (File) getItem(position);

		// Long names stay on one line instead of growing the row.
		holder.nameView.setSingleLine(true);
		holder.nameView.setText(file.getName());

		// isFile is false for directories and also for paths that no longer exist, so both get the
		// folder icon.
		if (file.isFile()) {
			holder.iconView.setImageResource(R.drawable.icon_file);
		} else {
			holder.iconView.setImageResource(R.drawable.icon_folder);
		}

		return convertView;
	}

}
