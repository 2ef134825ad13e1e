package com.cisco.bce.ui.filter2;

import android.os.Bundle;

/**
 * Callbacks to save or restore state
 * 
 *
 */
public interface StateCallbacks {
    
    /**
     * Saves object state to instance data
     * 
     * @param data    the reference to instance data
     */
    void saveState(Bundle data);
    
    /**
     * Restores object state from instance data
     * 
     * @param savedState    the reference to instance data
     */
    void restoreState(Bundle savedState);
    
}
