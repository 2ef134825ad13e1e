/*
 * Orders int arrays ascending by their first element; ImagePaletteEncoder uses it to sort
 * rectangle candidates by area.
 */
package com.norsarix.util;

import java.util.Comparator;

class IntArrayFirstComparator implements Comparator {
    private IntArrayFirstComparator() {
    }

    IntArrayFirstComparator(AccessMarker marker) {
        this();
    }

    public int compare(Object a, Object b) {
        // Plain subtraction cannot overflow here because areas are non-negative ints.
        return (((int[]) a)[0] - ((int[]) b)[0]);
    }
}
