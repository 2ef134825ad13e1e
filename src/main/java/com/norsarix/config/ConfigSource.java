package com.norsarix.config;

import java.io.File;

/**
 *  Configuration Source gives access to configuration files.
 */
public interface ConfigSource
{

  /**
   *  Locates a configuration file in the system and returns a <CODE>File</CODE>
   *  object for that file.
   *
   *  @param name  partial pathname of the configuration file in the system.
   */
  public abstract File resolveFile (String name);

  /**
   *  return the base path used in configuration tree
   */
  public String getBasePath ();

} // interface ConfigSource
