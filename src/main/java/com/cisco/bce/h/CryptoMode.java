/*
 * Declares three mode constants: DECRYPT, FLAG and ENCRYPT, with no behaviour attached.
 */
package com.cisco.bce.h;

public enum CryptoMode {
  DECRYPT,
  FLAG,
  ENCRYPT
}
