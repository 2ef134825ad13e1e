/*
 * Base for custom filters of a FilterableListAdapter. Once setFilter attaches the filter,
 * subclasses can reach the adapter's lock and its unfiltered list, and publishResults swaps the
 * filtered list into the adapter and notifies it.
 */
package com.cisco.bce.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class AbstractListFilter extends Filter {
	private FilterableListAdapter adapter;

	final void attach(FilterableListAdapter adapter) {
		this.adapter = adapter;
	}

	protected Object getLock() {
		return adapter.getLock();
	}

	@SuppressWarnings({ "unchecked" })
	protected List getOriginalItems() {
		return this.adapter.getOriginalItems();
	}

	@SuppressWarnings({ "unchecked" })
	protected void refreshItems() {
		// Copies the items now shown into a new list that becomes the unfiltered baseline, so
		// later filtering starts from them.
		this.adapter.setOriginalItems(new ArrayList(adapter.getItems()));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results) {
		this.adapter.setItems((List) results.values);
		if (results.count > 0) {
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter.notifyDataSetInvalidated();
		}
	}
}
