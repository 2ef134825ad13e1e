/*
 * List adapter that shows items from a swappable list and supports text filtering. Each row is
 * inflated from a layout, with a separate drop-down layout that defaults to the same one, and is
 * then handed to an optional RowBinder. If no binder is set or it returns false, the item's
 * toString goes into the android.R.id.text1 TextView. getFilter lazily creates a default
 * ListFilter unless setFilter attached a custom one, and the filter keeps the unfiltered list in
 * originalItems and replaces items with its result.
 */
package com.cisco.bce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class FilterableListAdapter extends BaseAdapter implements Filterable {
	private int viewLayout;
	private int dropDownLayout;
	private Context context;
	private LayoutInflater inflater;
	private RowBinder rowBinder;
	private Filter filter;
	private boolean needsRefresh = true;

	/**
	 * Shared with the filters, which copy lists under it from the filtering worker thread.
	 */
	final Object lock = new Object();

	@SuppressWarnings("rawtypes")
	List items;
	/**
	 * Null until the first filtering pass or refreshItems copies items into it; filters read from
	 * this list rather than from items.
	 */
	ArrayList originalItems;

	@SuppressWarnings("rawtypes")
	public FilterableListAdapter(Context context, int viewLayout, List items) {
		super();
		initialize(context, viewLayout, items);
	}

	@SuppressWarnings("unchecked")
	private View getRowView(int position, View convertView,
			ViewGroup parent, int layout) {
		boolean processed = false;
		// Inflates only when the list has no recycled row to reuse; attachToRoot false lets the
		// ListView add the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		if (rowBinder != null) {
			processed =
					rowBinder.bindItem(convertView, getItem(position),
							position);
		}
		// The fallback requires the row layout to contain an android.R.id.text1 TextView.
		if (!processed) {
			TextView label = (TextView) convertView.findViewById(android.R.id.text1);
			label.setText(getItem(position).toString());
		}

		return convertView;
	}

	Object getLock() {
		return lock;
	}

	private void initialize(Context context, int viewLayout, List items) {
		this.context = (Context) context;
		this.inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Drop-down rows use the main layout until setDropDownLayout changes it.
		this.dropDownLayout = this.viewLayout = viewLayout;
		this.items = items;
	}

	void setOriginalItems(ArrayList originalItems) {
		this.originalItems = originalItems;
	}

	@SuppressWarnings("rawtypes")
	final List getOriginalItems() {
		return (List) this.originalItems;
	}

	@SuppressWarnings("unchecked")
	final List getItems() {
		return (List) items;
	}

	public Context getContext() {
		return this.context;
	}

	public void setDropDownLayout(int dropDownLayout) {
		this.dropDownLayout = dropDownLayout;
	}

	public void setFilter(AbstractListFilter filter) {
		filter.attach(this);
		this.filter = filter;
	}

	public void setRowBinder(RowBinder binder) {
		this.rowBinder = binder;
	}

	@SuppressWarnings("unchecked")
	protected void setItems(List items) {
		this.items = (List) items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getRowView(position, convertView, parent, this.dropDownLayout);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = (Filter) new ListFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever filtering removes items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent, viewLayout);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		needsRefresh = true;
	}
}
