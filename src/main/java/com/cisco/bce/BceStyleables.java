/*
 * Collects the generated attribute arrays of the custom views and preferences in one class. Each
 * field holds the same array object as its R.styleable counterpart, and its comment gives the
 * index at which each attribute is read.
 */
package com.cisco.bce;

/**
 * Attribute arrays that the widgets and preferences read with fixed indexes. They are the
 * aapt-generated arrays of the declare-styleables in res/values/attrs.xml, whose declaration
 * order gives those indexes.
 */
public final class BceStyleables {

  /** 0: android:orientation (0 horizontal, 1 vertical). */
  public static final int[] Divider = R.styleable.Divider;

  /** 0: leftScreenWeight (float), 1: animationDuration (ms). */
  public static final int[] ThreeScreenHolder = R.styleable.ThreeScreenHolder;

  /** 0: showSelectors (boolean). */
  public static final int[] ManageView = R.styleable.ManageView;

  /** No attributes are read. */
  public static final int[] DatePreference = R.styleable.DatePreference;

  /** 0: switchTextOn, 1: switchTextOff, 2: summaryOn, 3: summaryOff, 4: disableDependentsState. */
  public static final int[] SwitchPreference = R.styleable.SwitchPreference;

  /**
   * Holds constants only, so no instances are made.
   */
  private BceStyleables() {
  }
}
