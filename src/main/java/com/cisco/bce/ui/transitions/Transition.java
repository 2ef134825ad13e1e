/*
 * A parcelable navigation step that applies itself to whatever target dispatch receives.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcelable;

public interface Transition extends Parcelable {
    void dispatch(Object target);
}
