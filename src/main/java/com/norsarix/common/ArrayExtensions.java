/*
 * Array helpers; hasContents folds the null and empty checks into one call.
 */
package com.norsarix.common;

/**
 * Helpers on arrays.
 */
public class ArrayExtensions {

    /** True when the array is non-null and not empty. */
    public static boolean hasContents(Object[] array) {
        return array != null && array.length > 0;
    }
}
