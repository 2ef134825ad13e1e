package com.cisco.bce.ui;

/**
 * A host that can report the screen id it is showing.
 */
public interface ScreenIdentifiable extends ActivityHost {
    /**
     * @return the screen id
     */
    public String getScreenId();
}
