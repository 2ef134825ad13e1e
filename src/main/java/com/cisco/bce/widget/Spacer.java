/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cisco.bce.widget;

class Spacer {}
