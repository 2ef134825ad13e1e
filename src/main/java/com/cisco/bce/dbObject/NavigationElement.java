package com.cisco.bce.dbObject;

import android.os.Parcelable;

/**
 * Anything that can appear in navigation with a title.
 */
public interface NavigationElement extends Parcelable {
    public String getTitle();
}
