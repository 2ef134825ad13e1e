/*
 * Implementers supply only getStatus and getError. The four default methods forward to them, so
 * each alias always returns the same value as its source.
 */
package com.norsarix.envelope.config;

/**
 * The outcome of a request: a status code (0 for success) and an error text.
 * The other getters are the names callers also use for the same two values.
 */
public interface ResponseInfo
{
  short getStatus();

  String getError();

  default short getErrorCode() { return getStatus(); }

  default short getStatusCode() { return getStatus(); }

  default String getErrorMessage() { return getError(); }

  default String getStatusMessage() { return getError(); }
}
