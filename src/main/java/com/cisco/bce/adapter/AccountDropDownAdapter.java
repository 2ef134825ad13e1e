/*
 * Adapts a list of Account objects for a widget with a collapsed row and a drop-down list. getView
 * draws the collapsed row with the account label and user name, and getDropDownView draws each
 * option the same way, adding a checkmark only at selectedPosition. Both cache child lookups in a
 * holder stored as the row's tag, so a recycled row skips findViewById.
 */
package com.cisco.bce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Account;

import java.util.List;

public class AccountDropDownAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private int itemLayoutRes;
	private int dropDownLayoutRes;
	/**
	 * Starts at 0, so the first account shows the checkmark until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public AccountDropDownAdapter(Context context, int itemLayoutRes, int dropDownLayoutRes, List items) {
		super(context, itemLayoutRes, items);
		this.itemLayoutRes = itemLayoutRes;
		this.dropDownLayoutRes = dropDownLayoutRes;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;

		// The redraw is what moves the checkmark to the new row.
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void replaceAccounts(List accounts) {
		// Under ArrayAdapter's default notify-on-change setting, clear and addAll each notify
		// observers.
		clear();

		addAll(accounts);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		AccountDropDownHolder holder = null;

		if (convertView == null) {
			// With a null root, the layout's own root layout params are not applied.
			convertView = inflater.inflate(dropDownLayoutRes, null, false);

			holder = new AccountDropDownHolder();
			holder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
			holder.label = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			holder.detail = (CheckedTextView) convertView.findViewById(android.R.id.text2);

			convertView.setTag(holder);
		} else {
			holder = (AccountDropDownHolder) convertView.getTag();
		}

		// Items must be Account instances, or this cast throws.
		Account account = (Account) getItem(position);

		// GONE rather than INVISIBLE, so unchecked rows leave no space where the icon would be.
		holder.checkmark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
		holder.label.setText(account.getLabel());
		holder.detail.setText(account.getUserName());

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationTextHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, null, false);

			holder = new NavigationTextHolder();
			holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
			holder.detailView = (TextView) convertView.findViewById(android.R.id.text2);

			convertView.setTag(holder);
		} else {
			holder = (NavigationTextHolder) convertView.getTag();
		}

		Account account = (Account) getItem(position);

		holder.titleView.setText(account.getLabel());
		holder.detailView.setText(account.getUserName());

		return convertView;
	}

}
