/*
 * An interface with no methods, implemented by DefaultSessionListener.
 */
package com.cisco.bce.session;

public interface SessionListener {
	

}
