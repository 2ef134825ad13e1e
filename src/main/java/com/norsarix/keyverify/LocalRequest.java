/*
 * Base class for reusable local requests. It holds client data and client type, resets them in
 * start, and offers a JVM-wide memory guard that subclasses check before doing work. toString is
 * built from getClassAttributes, which subclasses extend with their own fields.
 */
package com.norsarix.keyverify;

import com.norsarix.envelope.config.EnvelopeClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class LocalRequest
  implements EnvelopeClient
{
  public static final String STRING_ENCODING = "UTF-8";
  private static final Logger log = Logger.getLogger(LocalRequest.class);

  /**
   * Read once when the class loads; start copies it into each request's clientType.
   */
  private static String default_clientType = System.getProperty("com.norsarix.sdk.client.type");

  static {
    // a blank client type counts as unset
    if (default_clientType != null && default_clientType.trim().length() == 0) {
      default_clientType = null;
    }
  }

  /**
   * The last runtime sample taken by maxMemoryReached, shared by all requests and reported by
   * getClassAttributes.
   */
  private static long totalMemory = 0x0;
  private static long memoryFree = 0x0;
  private static long maxMemory = 0L;

  static long maxMemoryUsage = 0L;
  private byte[] clientData = null;
  private String clientType;

  @SuppressWarnings("unchecked")
public static boolean maxMemoryReached()
  {
    boolean maxReached;
    // A limit of zero or less turns the guard off without sampling the runtime.
    if (maxMemoryUsage <= 0L) {
      maxReached = false;
    } else {
      Runtime runtime = Runtime.getRuntime();
      totalMemory = runtime.totalMemory();
      memoryFree = runtime.freeMemory();
      maxMemory = runtime.maxMemory();
      if ((totalMemory < 0L) || (memoryFree < 0L) || (maxMemory < 0L)) {
        log.error("Negative Runtime Value: totalMemory=" + totalMemory + ", memoryFree=" + 
          memoryFree + ", maxMemory=" + maxMemory);
        // inconsistent runtime values are treated as exhausted memory
        maxReached = true;
      } else {
        // Compares the heap currently allocated, not the memory in use, against the limit. With a
        // limit of 512 MB and totalMemory at 600 MB, the result is true even if most of the heap
        // is free.
        maxReached = totalMemory > maxMemoryUsage;
      }
    }
    return maxReached;
  }

  public static void setMaxMemoryUsage(long memory) {
    maxMemoryUsage = memory;
  }

  @SuppressWarnings("unchecked")
protected Map getClassAttributes() {
    Map m = new HashMap();
    m.put("totalMemory", Long.toString(totalMemory));
    m.put("memoryFree", Long.toString(memoryFree));
    m.put("maxMemory", Long.toString(maxMemory));
    m.put("maxMemoryUsage", Long.toString(maxMemoryUsage));
    return m;
  }

  byte[] getClientData() {
    return this.clientData;
  }

  public String getClientType()
  {
    return this.clientType;
  }

  public final void setClientData(byte[] clientData)
  {
    // An empty array is stored as null, so callers see a single no-data value.
    if ((clientData == null) || (clientData.length == 0))
      this.clientData = null;
    else
      this.clientData = clientData;
  }

  @Override
  public void setClientType(String clientType)
  {
    this.clientType = clientType;
  }

  @Override
  public void start() {
    this.clientData = null;
    this.clientType = default_clientType;
  }

  @Override
  public final String toString() {
    StringBuffer sb = new StringBuffer(getClass().getName());
    Map attributes = getClassAttributes();
    String prefix = "[";
    // The output looks like ClassName[key=value, key=value]; HashMap gives no fixed key order, and
    // null values print as null.
    for (Iterator i = attributes.keySet().iterator(); i.hasNext(); ) {
      Object key = i.next();
      String value = "" + attributes.get(key);
      sb.append(prefix).append(key).append("=").append(value);
      prefix = ", ";
    }
    sb.append("]");
    return sb.toString();
  }
}
