/*
 * Reads MapSettings keys from a java.util.Properties object by overriding both lookup accessors,
 * so the null map given to the superclass is never read.
 */
package com.norsarix.mail.internet;

import java.util.Map;
import java.util.Properties;

public class PropertiesSettings extends MapSettings {

   private Properties properties;

   public PropertiesSettings(Properties properties) {
      this(properties, (ChainedSettings)null);
   }

   public PropertiesSettings(Properties properties, ChainedSettings defaults) {
      super(defaults, (Map)null);
      this.properties = properties;
   }

   /**
    * getProperty returns null for non-String values and consults the Properties defaults.
    */
   @Override
   protected String getSetting(String name) {
      return this.properties.getProperty(name);
   }

   @Override
   protected boolean hasSetting(String name) {
      // getProperty also consults Properties defaults, matching getSetting.
      return this.properties.getProperty(name) != null;
   }

}
