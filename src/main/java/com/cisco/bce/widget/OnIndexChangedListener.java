package com.cisco.bce.widget;

/**
 * Callback for a change of the selected index.
 */
public interface OnIndexChangedListener {
    /**
     * Called when the index changes.
     * 
     * @param index     the new index
     */
    public void onIndexChanged(int index);
}
