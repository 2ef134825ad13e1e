/*
 * Package-private class with only a no-argument constructor and no fields.
 */
package com.cisco.bce.adapter;

class Placeholder {

	Placeholder() {
		super();
	}
}
