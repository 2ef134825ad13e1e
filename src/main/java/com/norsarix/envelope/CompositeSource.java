/*
 * Combines several LocalizedTextSource instances into one, with later entries in the array taking
 * precedence over earlier ones. Each per-locale map loader walks the sources from last to first
 * and merges them through mergeMaps, which only fills keys that are still absent, so the value
 * from the highest-index source wins. Locales and content types are not merged; they come from the
 * last source that returns non-null. computeValue gathers every source's non-null value in array
 * order.
 */
package com.norsarix.envelope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompositeSource extends LocalizedTextSource {
	private String version = null;
	private LocalizedTextSource[] sources;
	
	/**
	 * The array is kept as given, and its order sets precedence: higher indexes win.
	 */
	public CompositeSource(LocalizedTextSource[] sources) {
		this.sources = sources;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#getAccountId()
	 */
	public long getAccountId() {
		return 0;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#computeId()
	 */
	protected String computeId() {
		return null;
	}
	
	/**
	 * Adds src entries into dest without overwriting any. Locales missing from this object's
	 * getLocales() keys are dropped, nested maps are merged key by key, and other values are set
	 * only when the locale is absent. For example, if dest has en = {x=9} from a later source and
	 * src has en = {x=1, y=2}, dest becomes {x=9, y=2}. A null src leaves dest unchanged.
	 */
	private void mergeMaps(Map dest, Map src) {
		if(src != null) {
			Set symbols = getLocales().keySet();
			Iterator iter = src.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String locale = (String) entry.getKey();
				Object value = entry.getValue();
				if(symbols.contains(locale)) {
					if(value instanceof Map) {
						Map subDest = (Map) dest.get(locale);
						if(subDest == null) {
							// The first nested map seen for a locale is copied into a new
							// LinkedHashMap, so later merges add to the copy and not to that
							// source's own map.
							dest.put(locale, new LinkedHashMap((Map) value));
						} else {
							if(symbols.contains(locale)) {
								Iterator iter2 = ((Map) value).entrySet().iterator();
								while(iter2.hasNext()) {
									Map.Entry entry2 = (Map.Entry) iter2.next();
									if(!subDest.containsKey(entry2.getKey())) {
										subDest.put(entry2.getKey(), entry2.getValue());
									}
								}
							}
						}
					} else {
						if(!dest.containsKey(locale)) {
							dest.put(locale, value);
						}
					}
				}
			}
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#computeValue()
	 */
	protected Object computeValue() {
		// Sources whose value is null are left out, so an empty array gives an empty list.
		ArrayList l = new ArrayList();
		for(int i = 0; i < sources.length; i++) {
			Object value = sources[i].getValue();
			if(value != null) {
				l.add(value);
			}
		}
		
		return l;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#buildLocales()
	 */
	protected Map buildLocales() {
		Map locales = null;
		// Walks from the end so the highest-index source that has locales supplies all of them. If
		// no source has any, the result is null.
		for(int i = sources.length - 1; i >= 0; i--) {
			locales = sources[i].getLocales();
			if(locales != null) {
				break;
			}
		}
		
		return locales;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#loadBodyText()
	 */
	protected Map loadBodyText() {
		Map combined = new LinkedHashMap();
		
		// Merging from the last source backwards gives later sources precedence, because mergeMaps
		// never replaces an entry that is already present.
		for(int i = sources.length - 1; i >= 0; i--) {
			mergeMaps(combined, sources[i].getBodyText());
		}
		
		return combined;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#loadBodyHtml()
	 */
	protected Map loadBodyHtml() {
		Map combined = new LinkedHashMap();
		
		for(int i = sources.length - 1; i >= 0; i--) {
			mergeMaps(combined, sources[i].getBodyHtml());
		}
		
		return combined;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#loadEnvelope()
	 */
	protected Map loadEnvelope() {
		Map combined = new LinkedHashMap();
		
		for(int i = sources.length - 1; i >= 0; i--) {
			mergeMaps(combined, sources[i].getEnvelope());
		}
		
		return combined;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#loadLibrary()
	 */
	protected Map loadLibrary() {
		Map combined = new LinkedHashMap();
		
		for(int i = sources.length - 1; i >= 0; i--) {
			mergeMaps(combined, sources[i].getLibrary());
		}
		
		return combined;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#loadMessageBar()
	 */
	protected Map loadMessageBar() {
		Map combined = new LinkedHashMap();
		
		for(int i = sources.length - 1; i >= 0; i--) {
			mergeMaps(combined, sources[i].loadMessageBar());
		}
		
		return combined;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norsarix.envelope.LocalizedTextSource#loadContentTypes()
	 */
	protected String[][] loadContentTypes() {
		String[][] contentTypes = null;

		// Same rule as buildLocales: the highest-index non-null table is returned whole, with no
		// merging.
		for(int i = sources.length - 1; i >= 0; i--) {
			contentTypes = sources[i].getContentTypes();
			if(contentTypes != null) {
				break;
			}
		}

		return contentTypes;
	}

}
