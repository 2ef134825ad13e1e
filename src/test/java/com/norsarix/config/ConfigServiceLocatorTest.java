package com.norsarix.config;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Looking up the configuration service where no naming service holds it. */
public class ConfigServiceLocatorTest {

    @Test
    public void aLookupThatNeedNotSucceedGivesNullAndAStrictOneThrows() throws Exception {
        assertNull(ConfigServiceLocator.lookupConfigService(false));
        try {
            ConfigServiceLocator.getConfigService();
            throw new AssertionError("a strict lookup returned");
        } catch (ConfigException expected) {
        }
    }
}
