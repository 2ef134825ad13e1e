/*
 * Checked exception that adds a numeric error code and a fatal flag; only the four-argument
 * constructor sets them, otherwise the code stays -1 and fatal stays false.
 */
package com.norsarix.exception;

/**
 * Exception carrying an optional error code and a fatal flag.
 *
 **/

public class PostxException extends Exception {

  private long errorCode = -1;
  private boolean fatal = false;

  public PostxException(String msg) {
    super(msg);
  }

  public PostxException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public PostxException(String msg, Throwable cause, long code, boolean fatal){
    super(msg,cause);
    this.fatal = fatal;
    this.errorCode = code;
  }

  public long getErrorCode() {
    return this.errorCode;
  }
}
