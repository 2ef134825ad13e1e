/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.cisco.bce.widget;

class WidgetPlaceholder {
}
