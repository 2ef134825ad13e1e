/*
 * Keeps one EncryptionPrefs in a field: getValue returns whatever setValue last stored, or null
 * before any set.
 */
package com.cisco.bce.holder;

import com.cisco.bce.h.EncryptionPrefs;

/**
 * Value holder implementation.
 */
public class ValueHolderImpl implements ValueHolder {
  private EncryptionPrefs value;

  @Override
  public EncryptionPrefs getValue() {
    return this.value;
  }

  @Override
  public void setValue(final EncryptionPrefs value) {
    this.value = value;
  }
}
