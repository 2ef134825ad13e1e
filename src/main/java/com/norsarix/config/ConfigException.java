package com.norsarix.config;

/**
 *  Top level exception thrown by the configuration package.
 */
public class ConfigException
  extends Exception
{

  /**
   *  Constructor from a message.
   *  @param message an explanation of the event.
   */
  public ConfigException (String message)
  {
    // Keeps the message only; callers wanting the underlying failure should use the two-argument
    // form.
    super (message);
  }


  /**
   *  Constructor from a message and a root exception.
   *  @param message     an explanation of the event.
   *  @param exception   a root exception thrown during the processing.
   */
  public ConfigException (String    message,
			  Throwable exception)
  {
    // Chains the root exception so its stack trace is reported with this one.
    super (message, exception);
  }

} // class ConfigException
