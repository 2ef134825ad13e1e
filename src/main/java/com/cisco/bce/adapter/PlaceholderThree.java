/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.cisco.bce.adapter;

class PlaceholderThree {

}
