/*
 * Empty final class with no members to call.
 */
package com.cisco.bce;

public final class BceRoot {
}
