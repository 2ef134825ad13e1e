/*
 * A raw HashMap subtype used as the field map for compiled templates, adding no behaviour of its
 * own.
 */
package com.norsarix.templateengine;

import java.util.HashMap;
import java.util.Map;

/**
 * The map of fields a compiled template renders against; values pass through unchanged.
 */
public class EncodedTemplateMap extends HashMap {

    public EncodedTemplateMap() {
    }

    /**
     * The entries are copied, so later changes to the source map are not seen here.
     */
    public EncodedTemplateMap(Map map) {
        super(map);
    }
}
