/*
 * Raw map of cipher parameters that stores "prerun" and "keysize" only when each is non-zero.
 */
package com.cisco.bce.envelope;

import java.util.HashMap;

class CipherParamsCopy
        extends HashMap
{
  final Integer prerun;
  final int addKeySize;

  CipherParamsCopy(AndroidEnvBuilder builder, Integer prerun, int addKeySize)
  {
    this.prerun = prerun;
    this.addKeySize = addKeySize;

    // prerun is unboxed for this comparison, so it must be non-null.
    if(prerun != 0) {
      put("prerun", prerun);
    }

    if(addKeySize != 0) {
      put("keysize", addKeySize);
    }

  }
}
