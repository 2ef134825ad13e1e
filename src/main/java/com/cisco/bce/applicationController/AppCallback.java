/*
 * Declares an empty interface with no methods.
 */
package com.cisco.bce.applicationController;

public interface AppCallback {

}
