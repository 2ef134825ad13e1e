/*
 * Empty interface that MenuCallbacks extends; it declares no methods of its own.
 */
package com.cisco.bce.ui.filter2;

public interface MenuCallbacksBase {}
