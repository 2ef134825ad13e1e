/*
 * Unchecked exception that holds only a message, so callers need no throws clause.
 */
package com.norsarix.util;

public class ProcessingException extends RuntimeException {

  public ProcessingException(String message) {
    super(message);
  }
}
