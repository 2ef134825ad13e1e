/*
 * Sets DatabaseManager's static productionDatabase to null by reflection; the instance argument is
 * null because the field is static, and a renamed field makes reset throw NoSuchFieldException.
 */
package com.cisco.bce;

import com.cisco.bce.db.DatabaseManager;

import java.lang.reflect.Field;

/** The app holds its database statically; a test that needs its own starts it on a new file. */
public final class FreshDatabase {

    private FreshDatabase() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field database = DatabaseManager.class.getDeclaredField("productionDatabase");
        database.setAccessible(true);
        database.set(null, null);
    }
}
