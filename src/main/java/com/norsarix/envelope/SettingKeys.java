/*
 * Constant defaults for envelope settings: the passphrase field's name and label, the locales and
 * the charset; server, user and password default to null.
 */
package com.norsarix.envelope;

import java.util.Locale;

/**
 * Default values of envelope settings.
 */
public class SettingKeys {

    /** The passphrase field an envelope form has when none is configured. */
    public static final String DEFAULT_KEY_NAME = "password";
    public static final String DEFAULT_KEY_VALUE = "";
    public static final String DEFAULT_KEY_LABEL = "Password";

    public static final Locale DEFAULT_LOCALE = Locale.US;
    /**
     * Default and fallback are both Locale.US, so falling back yields the same locale.
     */
    public static final Locale FALLBACK_LOCALE = Locale.US;

    /** Mail server, user and password have no default. */
    public static final String DEFAULT_SERVER = null;
    public static final String DEFAULT_USER = null;
    public static final String DEFAULT_PASSWORD = null;
    /**
     * ISO-8859-1 maps each char from 0 to 255 to exactly one byte.
     */
    public static final String DEFAULT_CHARSET = "ISO-8859-1";
}
