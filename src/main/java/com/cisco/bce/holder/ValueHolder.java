/*
 * Declares a getter and setter pair for one EncryptionPrefs value.
 */
package com.cisco.bce.holder;

import com.cisco.bce.h.EncryptionPrefs;

/**
 * Value holder.
 */
public interface ValueHolder {
  void setValue(EncryptionPrefs value);
  EncryptionPrefs getValue();
}
