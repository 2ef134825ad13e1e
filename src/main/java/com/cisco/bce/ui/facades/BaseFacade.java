/*
 * Callers use clear, which delegates to the subclass's clearFragments.
 */
package com.cisco.bce.ui.facades;

/**
 * Common part of the screen facades: clearing every pane before a transition starts afresh.
 */
public abstract class BaseFacade {
    abstract void clearFragments();

    public void clear() {
        clearFragments();
    }
}
