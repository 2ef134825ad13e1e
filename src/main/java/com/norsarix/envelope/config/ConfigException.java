/*
 * Checked exception for configuration errors, built from a message or a cause.
 */
package com.norsarix.envelope.config;

public class ConfigException extends Exception
{
  public ConfigException(String text) {
    super(text);
  } 
  
  public ConfigException(Throwable cause) {
    super(cause);
  }
}
