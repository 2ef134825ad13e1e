/*
 * Package-private class with only a no-argument constructor and no state.
 */
package com.cisco.bce.adapter;

class EmptyStub {

	EmptyStub() {
		super();
	}

}
