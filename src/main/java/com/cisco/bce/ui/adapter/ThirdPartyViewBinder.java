/*
 * Fills a one-line list row with a ThirdParty's name. The TextView is cached in a holder kept as
 * the row's tag.
 */
package com.cisco.bce.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.cisco.bce.adapter.RowBinder;
import com.cisco.bce.model.ThirdParty;

public class ThirdPartyViewBinder implements RowBinder {

	public boolean bind(View convertView, ThirdParty item, int position) {
		
		OneLineViewHolder holder = null;
		// The lookup runs only when the tag is not yet a OneLineViewHolder.
		if ((convertView.getTag()) instanceof OneLineViewHolder) {
			holder = (OneLineViewHolder) convertView.getTag();
		} else {
			holder = new OneLineViewHolder();
			holder.label = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}

		holder.label.setText(item.getName());
		
		return true;
	}
	
	@Override
	public boolean bindItem(View convertView, Object item, int position) {
		return bind(convertView, (ThirdParty) item, position);
	}

}
