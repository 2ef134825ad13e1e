package com.cisco.bce.ui.filter2;

import android.content.res.Resources;

/**
 * Callback to read resources
 * 
 *
 */
public interface ResourceProvider {
    
    /**
     * @return    the reference to resources instance 
     */
    Resources getResources();
    
}
