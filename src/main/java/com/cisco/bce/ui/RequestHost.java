package com.cisco.bce.ui;

/**
 * A screen that fragment requests can be invoked on.
 */
public interface RequestHost extends ActivityHost {
}
