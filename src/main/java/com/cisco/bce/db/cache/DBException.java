package com.cisco.bce.db.cache;

/**
 * Checked exception for node store failures; the cause is kept only as message text.
 */
public class DBException extends Exception {
  
  /**
   * 
   * @param msg exception message
   */
  public DBException(String msg) {
    super(msg);
  }
  
}
