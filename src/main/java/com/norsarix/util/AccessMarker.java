/*
 * Empty marker type; IntArrayFirstComparator's package-visible constructor takes one as its
 * parameter.
 */
package com.norsarix.util;

class AccessMarker {
}
