/*
 * Interface that adds nothing to Parcelable; actions implement it through Action.
 */
package com.cisco.bce.ui.actions;

import android.os.Parcelable;

public interface Invokable extends Parcelable {

}
