/*
 * An insertion-ordered map that parses and writes query strings. put is overridden so that a
 * repeated key collects its values into a List instead of replacing them. toQuery writes such a
 * List back out as one pair per value, so "a=1&a=2" gives back "a=1&a=2". The static serialize
 * handles any Map the same way.
 */
package com.norsarix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters in query-string form ("k=v&amp;k=v", UTF-8 URL-encoded). A key put more than once keeps
 * every value, as a List.
 */
public class ParameterMap extends LinkedHashMap {

    private static final int CODEC_FLAGS = UrlCodec.FORM | UrlCodec.UTF8;

    public ParameterMap() {
    }

    /** Parses a query string; null or "" gives an empty map. */
    public ParameterMap(String query) {
        // An empty string splits into one empty part, which is skipped, so the map stays empty.
        if (query == null) return;
        String[] pairs = StringConversion.split(query, "&");
        for (int i = 0; i < pairs.length; i++) {
            // Empty parts from "&&" or a trailing "&" are skipped.
            if (pairs[i].length() == 0) continue;
            int eq = pairs[i].indexOf('=');
            String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            // A bare key like "flag" maps to the empty string. Only the first '=' splits, so
            // "a=b=c" maps a to "b=c".
            String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
            put(UrlCodec.decode(key, CODEC_FLAGS), UrlCodec.decode(value, CODEC_FLAGS));
        }
    }

    @Override
    public Object put(Object key, Object value) {
        // A key whose stored value is null is treated as new and overwritten.
        Object old = get(key);
        if (old == null) return super.put(key, value);
        List values;
        if (old instanceof List) {
            // If the first value put was itself a List, later values are appended to that caller's
            // list.
            values = (List) old;
        } else {
            values = new ArrayList();
            values.add(old);
        }
        values.add(value);
        // The returned old value is, for a List, the same list that now holds the new value.
        return super.put(key, values);
    }

    /** The wire form of this map: the query string. */
    public String serialize() {
        return toQuery(this);
    }

    /** The wire form of any map, as UTF-8 bytes of the query string. */
    public static byte[] serialize(Map map) {
        return StringConversion.stringToBytes(toQuery(map), "UTF-8");
    }

    @Override
    public String toString() {
        return serialize();
    }

    private static String toQuery(Map map) {
        StringBuilder b = new StringBuilder();
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Object v = e.getValue();
            // A non-List value is written as a single pair.
            Iterator values = v instanceof List ? ((List) v).iterator() : java.util.Collections.singletonList(v).iterator();
            while (values.hasNext()) {
                Object one = values.next();
                // '&' goes before every pair except the first, across all keys.
                if (b.length() > 0) b.append('&');
                b.append(UrlCodec.encode(String.valueOf(e.getKey()), CODEC_FLAGS)).append('=');
                // A null value writes "key=" with nothing after it, which parses back as the empty
                // string, not null.
                if (one != null) b.append(UrlCodec.encode(one.toString(), CODEC_FLAGS));
            }
        }
        return b.toString();
    }
}
