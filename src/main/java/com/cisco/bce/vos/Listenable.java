package com.cisco.bce.vos;

/**
 * An object that notifies registered listeners of changes.
 */
public interface Listenable {
    /**
     * Registers l so that it receives onChanged calls from this object.
     */
    public void addListener(Listener l);
}
