/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package com.cisco.bce.h;

public class EmptyHolder {
}
