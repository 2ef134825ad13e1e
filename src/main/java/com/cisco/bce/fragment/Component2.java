package com.cisco.bce.fragment;

/**
 * Marker interface for components registered on a fragment.
 */

public interface Component2 {
}
