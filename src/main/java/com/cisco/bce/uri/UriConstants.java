/*
 * An empty class with no members or constants.
 */
package com.cisco.bce.uri;

public class UriConstants {
}
