/*
 * Filters BubbleModel items by a case-insensitive prefix of their address or their name. The item
 * list is copied under the base class lock, and the matching then runs on the copy outside the
 * lock.
 */
package com.cisco.bce.ui.filter;

import android.text.TextUtils;

import com.cisco.bce.adapter.AbstractListFilter;
import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView.BubbleModel;

import java.util.ArrayList;
import java.util.Locale;

public class BubbleFilter extends AbstractListFilter {

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults();

		// The original items are loaded on the first filter pass if they have not been loaded yet.
		if (getOriginalItems() == null) {
			synchronized (getLock()) {
				refreshItems();
			}
		}

		// A null or empty prefix returns a copy of every item.
		if (prefix == null || prefix.length() == 0) {
			ArrayList<Object> list;
			synchronized (getLock()) {
				list = new ArrayList<Object>(getOriginalItems());
			}
			results.values = list;
			results.count = list.size();
		} else {
			// Locale.US keeps the lowercasing the same whatever the device locale is.
			String prefixString = prefix.toString().toLowerCase(Locale.US);

			ArrayList<Object> values;
			synchronized (getLock()) {
				values = new ArrayList<Object>(getOriginalItems());
			}

			final int count = values.size();
			final ArrayList<Object> newValues = new ArrayList<Object>();

			for (int i = 0; i < count; i++) {
				final BubbleModel value = (BubbleModel) values
						.get(i);
				// An item matches if either field is non-empty and starts with the prefix. The
				// prefix "jo" matches the name "Joan" even when the address does not start with
				// "jo".
				if ((!TextUtils.isEmpty(value.getAddress()) && value.getAddress()
						.toString().toLowerCase(Locale.US).startsWith(prefixString))
						|| (!TextUtils.isEmpty(value.getName()) && value.getName().toString()
								.toLowerCase(Locale.US).startsWith(prefixString))) {
					newValues.add(value);
				}

			}

			results.values = newValues;
			results.count = newValues.size();
		}

		return results;
	}

}
