package com.norsarix.util;

import java.util.Iterator;

/**
 * A sequence of values, walked as an Iterator.
 */
public interface Sequence extends Iterator {
}
