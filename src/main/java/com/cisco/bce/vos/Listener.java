package com.cisco.bce.vos;

/**
 * Receives change notifications from a {@link Listenable} it is registered with.
 */
public interface Listener {
    /**
     * The trigger is whatever object the caller passes, so its type can differ from one call to
     * the next.
     */
    public void onChanged(Object trigger);
}
