/*
 * Holds a map from file names to arrays of keys, paired with the LocalizedTextSource those keys
 * belong to.
 */
package com.norsarix.envelope;

import com.norsarix.util.JsonCodec;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResourceIndex {
	private static Logger logger;
	private LocalizedTextSource source = null;
	private Map entries = null;
	
	static {
		logger = Logger.getLogger(ResourceIndex.class);
	}
	/**
	 * Expects a JSON object whose values are all arrays of strings. Any other shape fails with a
	 * ClassCastException, while malformed text fails in the parser itself.
	 */
	public ResourceIndex(LocalizedTextSource source, String text) throws ParseException {
		this.source = source;
		
		// The parser returns arrays as Object[], so each one is copied into a String[].
		Map params = (Map) JsonCodec.parse(text);
		this.entries = new HashMap();
		Iterator iter = params.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String fileName = (String) (entry.getKey());
			Object[] temp = (Object[]) entry.getValue();
			String[] keys = new String[temp.length];
			for(int i = 0; i < temp.length; i++) {
				keys[i] = (String) temp[i];
			}
			entries.put(fileName, keys);
		}
	}
	
	/**
	 * Stores the given map as is and takes its source from the default texts of EnvelopeTextCache.
	 */
	public ResourceIndex(Map entries) {
		this.entries = entries;
		this.source = EnvelopeTextCache.getDefaultTexts();
	}
	
	public Map getEntries() {
		return entries;
	}

	public LocalizedTextSource getSource() {
		return source;
	}
}
