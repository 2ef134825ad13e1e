package com.norsarix.config;

/**
 *  Configuration Service is an entry point for the Configuration API.
 */
public interface ConfigService
  extends ConfigSource
{
} // interface ConfigService
