/*
 * Resolves configuration file paths against one base directory: relative paths go under it, and
 * absolute paths pass through unchanged.
 */
package com.norsarix.keyverify;

import com.norsarix.config.ConfigSource;

import java.io.File;

public class ConfigPathResolver implements ConfigSource
{
  private String directory;

  public ConfigPathResolver(String directory)
  {
    // Keeps a trailing separator so that getBasePath can be joined directly; on Unix, /opt/app
    // becomes /opt/app/.
    if (directory.endsWith(File.separator))
      this.directory = directory;
    else
      this.directory = (directory + File.separator);
  }

  @Override
  public File resolveFile(String path)
  {
    File file = new File(path);
    return file.isAbsolute() ? file : new File(this.directory, path);
  }

  @Override
  public String getBasePath() {
    return this.directory;
  }
}
