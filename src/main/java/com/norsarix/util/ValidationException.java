/*
 * Unchecked exception that holds only a message, so callers need not declare it.
 */
package com.norsarix.util;

public class ValidationException extends RuntimeException {

  public ValidationException(String message) {
    super(message);
  }
}
