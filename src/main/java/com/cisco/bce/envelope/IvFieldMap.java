/*
 * Raw map storing the IV as a Base642-encoded string under "IV", keeping the raw bytes in iv.
 */
package com.cisco.bce.envelope;

import com.norsarix.h.codec.Base642;

import java.util.HashMap;

class IvFieldMap
        extends HashMap
{
  final byte[] iv;

  IvFieldMap(AndroidEnvBuilder builder, byte[] iv)
  {
    this.iv = iv;
    put("IV", Base642.encodeBytesToString(iv));
  }
}
