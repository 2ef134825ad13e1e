/*
 * An empty class with only a public no-argument constructor.
 */
package com.cisco.bce.callback;

public class Marker {

	public Marker() {
	}

}
