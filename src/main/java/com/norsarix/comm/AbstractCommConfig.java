package com.norsarix.comm;

import com.norsarix.config.ConfigException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for configurations that load their comm objects from a configuration file
 * and reload them when the file changes.
 */
public abstract class AbstractCommConfig {
  /**
   * the logger for this Class
   */
  protected Logger log = Logger.getLogger(getClass());

  /** the comm objects, keyed by name */
  private Map commMethods = null;

  private File configFile = null;

  /** the modification time of the configuration file when the comm objects were last loaded */
  private long lastModified = -1;

  /**
   *
   * To load the config file, the file has been passed as parameter
   * To load the commMethods(map) , the load(file) has been called
   * @param configFile
   * @throws ConfigException
   */
  public AbstractCommConfig(File configFile) throws ConfigException {
    // Synchronized because lookups and puts from load can run on different threads; reload itself
    // is serialized by the instance lock.
    this.commMethods = Collections.synchronizedMap(new HashMap());
    // A null file skips loading, so the map stays empty until init is called.
    if (configFile != null) {
    	init(configFile);
    }
  }

  /**
   * This method clears all commmerce objects
   */
  protected final void clearCommObjects() {
    commMethods.clear();
  }

  /**
   * This method gets the commmerce object by its key
   *
   * @param type
   * @return the object stored under the key, or null
   * @throws ConfigException
   */
  protected final Object getCommObject(final String type)
      throws ConfigException {
    // Every lookup first checks the file timestamp, so a changed file is reloaded before the
    // object is returned.
    reload(false);
    return commMethods.get(type);
  }

  /**
   * This method gets the commmerce objects size
   *
   * @return the number of stored objects
   */
  protected final int getCommObjectsSize() {
    return commMethods.size();
  }

  /**
   * This method gets inits the commmerce object maps
   *
   * @param configFile
   * @throws ConfigException
   */
  protected final void init(final File configFile) throws ConfigException {
	this.configFile = configFile;
    reload(true);
  }

  /**
   * This method loads the commMethods(map)
   *
   * @param configFile
   * @throws ConfigException
   */
  protected abstract void load(File configFile) throws ConfigException;

  /**
   * This method puts the commmerce objects into the commerce objects map
   *
   * @param type
   * @param commObj
   */
  protected final void putCommObject(final String type, final Object commObj) {
    commMethods.put(type, commObj);
  }

  /**
   * This method will reload the commmerce objects if the configuration file
   * has changed, by comparing the lasttime modified, and if the force flag is
   * set to true.
   *
   * @param force
   * @throws ConfigException
   */
  public synchronized void reload(final boolean force) throws ConfigException {
    // With no config file set this dereferences null, so callers must go through init first; a
    // file that does not exist reports 0, which still triggers one load.
    final long lastModified = this.configFile.lastModified();
    // A changed timestamp in either direction counts as a change, so restoring an older copy of
    // the file also reloads.
    if (force || (lastModified != this.lastModified)) {
      if (log.isDebugEnabled()) {
        log.debug("*** Loading configuration file "
            + this.configFile.getAbsolutePath() + " ***");
      }
      load(this.configFile);
      // Recorded only after load returns, so a load that throws leaves the old timestamp and the
      // next call retries.
      this.lastModified = lastModified;
    }
  }

}
