/*
 * Declares an empty package-private class with no declared members.
 */
package com.cisco.bce.preference;

class PlaceholderPreferences {
}
