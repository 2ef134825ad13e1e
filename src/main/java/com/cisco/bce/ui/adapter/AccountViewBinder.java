/*
 * Fills a two-line list row with an account's label and user name. It caches the two TextViews in
 * a holder stored as the row's tag.
 */
package com.cisco.bce.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.cisco.bce.adapter.RowBinder;
import com.cisco.bce.dbObject.Account;

public class AccountViewBinder implements RowBinder {

	public boolean bind(View convertView, Account item, int position) {
		
		TwoLineViewHolder holder = null;
		// A recycled row already carries its holder, so the findViewById lookups run only on a
		// row's first bind.
		if ((convertView.getTag()) instanceof TwoLineViewHolder) {
			holder = (TwoLineViewHolder) convertView.getTag();
		} else {
			holder = new TwoLineViewHolder();
			holder.title = (TextView) convertView.findViewById(android.R.id.text1);
			holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		}

		holder.title.setText(item.getLabel());
		holder.subtitle.setText(item.getUserName());

		return true;
	}
	
	@Override
	public boolean bindItem(View convertView, Object item, int position) {
		return bind(convertView, (Account) item, position);
	}

}
