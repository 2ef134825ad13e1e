/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cisco.bce.ui.filter2;

class Marker {
    
}
