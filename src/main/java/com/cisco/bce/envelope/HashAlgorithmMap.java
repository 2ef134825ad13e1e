/*
 * Raw map preset with one entry naming SHA-256 under "hash".
 */
package com.cisco.bce.envelope;

import java.util.HashMap;

class HashAlgorithmMap
        extends HashMap
{
  HashAlgorithmMap(AndroidEnvBuilder builder)
  {
    put("hash", "SHA-256");
  }
}
