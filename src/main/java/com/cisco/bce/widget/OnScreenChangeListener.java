/*
 * A callback that receives the ThreeScreenHolder whose screen changed.
 */
package com.cisco.bce.widget;

public interface OnScreenChangeListener {
    public void onScreenChanged(ThreeScreenHolder screenHolder);
}
