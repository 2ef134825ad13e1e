/*
 * Trims surrounding whitespace from each non-null value of a preferences map in place, through the
 * entry's setValue.
 */
package com.cisco.bce.prefs.rules;

import com.cisco.bce.resources.StringResources;

import java.util.Map;
import java.util.Set;

public class TrimValuesRule implements PrefsRule {

	@Override
	public void apply(StringResources stringResources, Map prefs) {

		Set<Map.Entry> s = prefs.entrySet();
		for (Map.Entry me : s) {
			// Each value must be a String, or this cast throws.
			String str = (String) me.getValue();
			if (str != null)
				me.setValue(str.trim());
		}
	}

}
