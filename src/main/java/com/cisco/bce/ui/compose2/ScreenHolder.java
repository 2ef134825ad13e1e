/*
 * Declares an empty class with no fields or methods.
 */
package com.cisco.bce.ui.compose2;

public class ScreenHolder {
}
