/*
 * Default filter for FilterableListAdapter that keeps items whose lower-cased toString starts with
 * the prefix or contains a space-separated word that does. On the first pass it copies the
 * adapter's items into originalItems. Each pass then filters a copy of that baseline taken under
 * the adapter lock, so earlier results never narrow later searches. A null or empty prefix returns
 * the whole baseline.
 */
package com.cisco.bce.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
class ListFilter extends Filter {
	final FilterableListAdapter adapter;

	ListFilter(FilterableListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults();

		if (adapter.originalItems == null) {
			synchronized (adapter.getLock()) {
				this.adapter.originalItems =
						new ArrayList(adapter.getItems());
			}
		}

		if (prefix != null && prefix.length() != 0) {
			// Locale.US keeps lower-casing independent of the device locale.
			final String prefixString =
					prefix.toString().toLowerCase(Locale.US);
			ArrayList<Object> values;
			synchronized (adapter.getLock()) {
				values = new ArrayList(adapter.getOriginalItems());
			}
			final int count = values.size();
			final ArrayList<Object> newValues = new ArrayList<Object>();
			for (int i = 0; i < count; i++) {
				final Object value = values.get(i);
				final String valueText =
						value.toString().toLowerCase(Locale.US);

				// First match against the whole, non-splitted value
				if (valueText.startsWith(prefixString)) {
					newValues.add(value);
				} else {
					// Example: prefix "sm" fails against "john smith" as a whole but matches its
					// word "smith".
					final String[] words = valueText.split(" ");
					final int wordCount = words.length;

					// Start at index 0, in case valueText starts with
					// space(s)
					for (int k = 0; k < wordCount; k++) {
						if (words[k].startsWith(prefixString)) {
							newValues.add(value);
							// Stops at the first matching word so an item is added only once.
							break;
						}
					}
				}
			}

			results.values = newValues;
			results.count = newValues.size();
		} else {
			ArrayList<Object> values;
			synchronized (adapter.getLock()) {
				values = new ArrayList(adapter.getOriginalItems());
			}
			results.values = values;
			results.count = values.size();
		}

		return results;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results) {
		this.adapter.items = (List) results.values;
		// An empty result invalidates the list instead of reporting a change.
		if (results.count > 0) {
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter.notifyDataSetInvalidated();
		}
	}
}
