/*
 * Implements SessionListener, which declares no methods, so the class body is empty.
 */
package com.cisco.bce.session;

public class DefaultSessionListener implements SessionListener {
}
