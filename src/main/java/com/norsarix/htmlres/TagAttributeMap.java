/*
 * Maps four lowercase HTML tag names to the attribute holding their linked URL.
 */
package com.norsarix.htmlres;

import java.util.HashMap;

final class TagAttributeMap extends HashMap {
    
    TagAttributeMap() {
        put ("img", "src");
        put ("link", "href");
        put ("script", "src");
        put ("a", "href");
    }
    
}
