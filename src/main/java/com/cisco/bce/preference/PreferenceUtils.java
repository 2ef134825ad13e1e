package com.cisco.bce.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.cisco.bce.R;
import com.cisco.bce.h.PreferenceConverter;
import com.cisco.bce.resources.StringResources;

/**
 * The preference utils are functions for handling preferences
 */
public class PreferenceUtils {

    /**
     * Formats the Summary for the preference in a human readable format.
     * Makes an assumption that preference values except Duration preferences
     * are already human readable and does not require any special formatting.
     * 
     * @param context
    *            the context
    * @param preference
    *            Preference to get the summary.
    * @param value
    *            the preference value.
    * @return Summary to display.
    */
    public static String formatPreferenceSummary(
        final Context context,
        final Preference preference,
        final String value) {
        // Stays null for BceSwitchPreference, so switches show no summary.
        String summary = null;

        if (preference instanceof DurationPreference) {
            // Duration values must be numeric strings; otherwise Long.parseLong throws
            // NumberFormatException. -1 is shown as always and 0 as never.
            long longDurationValue = Long.parseLong(value);
            if (longDurationValue == -1) { // Always
                summary = context.getString(R.string.label_always);
            } else if (longDurationValue == 0) { // Never
                summary = context.getString(R.string.label_never);
            } else {
                // Convert to Minutes if required.
                if (((DurationPreference) preference).getUnit() != DurationUnit.MINUTES) {
                    // Units other than MINUTES are treated as milliseconds and converted to whole
                    // minutes. For example, 93,780,000 ms becomes 1563 minutes, which is 1 day, 2
                    // hours and 3 minutes.
                    longDurationValue = longDurationValue / (long) (1000 * 60);
                }

                // Days come from whole minutes / 60 / 24, hours from the remainder of hours mod
                // 24, and minutes from minutes mod 60.
                int days = (int) (longDurationValue / 60 / 24);
                int hours = (int) (longDurationValue / 60 % 24);
                int minutes = (int) (longDurationValue % 60);                
                
                /* Do not show hours and minutes for default expiration and read-by. */
                String keyString = preference.getKey();
                // A null key makes this comparison throw. The default expiration and read-by
                // preferences show only the day count.
                if (keyString.equals(context.getString(R.string.prefkey_default_expiration))
                        || keyString.equals(context.getString(R.string.prefkey_default_readby))) {
                    summary = context.getString(R.string.duration_formatter_expanded_days,
                            days);
                } else {
                    summary = context.getString(R.string.duration_formatter_expanded, days,
                            hours, minutes);
                }
          }
        } else if (preference instanceof DurationPreferenceWithSwitch) {
            long longDurationValue = Long.parseLong(value);
            if (longDurationValue == -1) { // Always
                summary = context.getString(R.string.label_always);
            } else if (longDurationValue == 0) { // Never
                summary = context.getString(R.string.label_never);
            } else {
                // Convert to Minutes if required.
                if (((DurationPreferenceWithSwitch) preference).getUnit() != DurationSwitchUnit.MINUTES) {
                    // Same conversion as above: units other than MINUTES are treated as
                    // milliseconds and divided down to minutes, and the result is always formatted
                    // as days, hours and minutes.
                    longDurationValue = longDurationValue / (long) (1000 * 60);
                }
                int days = (int) (longDurationValue / 60 / 24);
                int hours = (int) (longDurationValue / 60 % 24);
                int minutes = (int) (longDurationValue % 60);
                summary = context.getString(R.string.duration_formatter_expanded, days, hours, minutes);
            }
        } else if (preference instanceof BceSwitchPreference)
        {
            // Summary should be null for SwitchPreference
        } else if (preference instanceof LabeledNumberPickerPreference) {
            // The picker value is followed by a space and the preference's label.
            summary =
                String.valueOf(value)
                    + " "
                    + ((LabeledNumberPickerPreference) preference).getUnit();
        } else {
            summary = value;
        }
        return summary;
    }

    /**
     * Return the value for the {@link android.preference.Preference} from the
     * given shared preferences.
     * 
     * @param defaultPreferences
     *            The default shared preferences.
     * @param pref
     *            The {@link android.preference.Preference}.
     * @return The String value.
     */
    public static String getPreferenceValue(
        SharedPreferences defaultPreferences,
        Preference pref) {
        String value = null;

        // Each preference type is read with its own getter and default: long 0 for durations,
        // boolean true for switches, int 0 for pickers, and a null string otherwise. The type
        // stored under the key must match the getter, or SharedPreferences throws
        // ClassCastException.
        if ((pref instanceof DurationPreference)
            || (pref instanceof DurationPreferenceWithSwitch)) {
            // Duration Preference or DurationPreferenceWithSwitch
            value =
                String.valueOf(defaultPreferences
                    .getLong(pref.getKey(), 0));
        } else if (pref instanceof BceSwitchPreference) {
            // Switch Preference
            value =
                String.valueOf(defaultPreferences.getBoolean(pref.getKey(),
                    true));
        } else if ((pref instanceof NumberPickerPreference)
            || (pref instanceof LabeledNumberPickerPreference)) {
            // Number or Labeled Picker
            value =
                String.valueOf(defaultPreferences.getInt(pref.getKey(),
                    0));
        } else {
            value = defaultPreferences
                .getString(pref.getKey(), null);
        }
        return value;
    }

    /**
     * Makes expiration and readby absolute time based instead of duration time
     * based.
     * 
     * @param defaultPreferences
     *            The default shared preferences
     * @param resources
     *            The resources
     */
    public static void makeDurationsAbsolute(
        SharedPreferences defaultPreferences,
        Resources resources) {
        String[] prefs =
            new String[]
            {
                resources
                    .getString(R.string.prefkey_default_expiration),
                resources
                    .getString(R.string.prefkey_default_readby)
            };
        SharedPreferences.Editor editor = defaultPreferences.edit();
        long defaultExpirationTtl = 0;
        for (int i = 0; i < prefs.length; ++i) {
            // Stored durations are turned into absolute epoch-millisecond times by adding the
            // current time. A value of 0 (unset) is left as is. Calling this twice adds the
            // current time again.
            defaultExpirationTtl = defaultPreferences.getLong(prefs[i], 0);
            if (defaultExpirationTtl != 0) {
                defaultExpirationTtl += System.currentTimeMillis();
                editor.putLong(prefs[i], defaultExpirationTtl);
            }
        }
        // Both keys are written in one commit.
        editor.commit();
    }

    /**
     * Update the preference group that the preference belongs to, this is used
     * to disable or enable group preferences
     * 
     * @param prefGroup
     *            the preference group
     */
    public static void updatePreferenceGroup(
        PreferenceGroup prefGroup) {
        // Children are walked from last to first, and nested groups are updated before visibility
        // is applied to them within their parent.
        for (int i = prefGroup.getPreferenceCount() - 1; i >= 0; --i) {
            Preference pref = prefGroup.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                updatePreferenceGroup((PreferenceGroup) pref);
            }
            PreferenceVisibilityHelper.applyVisibility(prefGroup, pref);
        }
    }

    /**
     * Update the preference group that the preference belongs to, this is used
     * to disable or enable group preferences based on the values specified in a
     * shared preferences.
     * 
     * @param prefGroup
     *            the preference group
     * @param defaultPreferences
     *            the default preferences
     * @param capabilities
     *            The capabilities supported by this account.
     * @param controls
     *            The user defined controls.
     */
    public static void updatePreferenceGroup(
        PreferenceGroup prefGroup,
        SharedPreferences defaultPreferences,
        Bundle capabilities,
        Bundle controls) {
        for (int i = prefGroup.getPreferenceCount() - 1; i >= 0; --i) {
            Preference pref = prefGroup.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                updatePreferenceGroup(
                    (PreferenceGroup) pref,
                    defaultPreferences,
                    capabilities,
                    controls);
            }
            PreferenceVisibilityHelper.applyVisibilityOverrides(
                prefGroup,
                pref,
                defaultPreferences,
                capabilities,
                controls);
        }
    }

    /**
     * Puts a value in preferences using the type that matches its key
     * 
     * @param resources
     *            The resource to map the preference values to the internal
     *            application representation
     * @param defaultPrefs
     *            the default preferences
     * @param key
     *            the preference key
     * @param value
     *            the value to save
     */
    public static void putPreferenceValue(
        StringResources resources,
        SharedPreferences.Editor defaultPrefs,
        String key,
        String value) {
        // This overload always commits.
        putPreferenceValue(resources, defaultPrefs, key, value, true);
    }

    /**
     * Puts a value in preferences using the type that matches its key
     * 
     * @param resources
     *            The resource to map the preference values to the internal
     *            application representation
     * @param defaultPrefs
     *            the default preferences
     * @param key
     *            the preference key
     * @param value
     *            the value to save
     * @param commitOnChange
     *            true to commit the change, false otherwise
     */
    public static void putPreferenceValue(
        StringResources resources,
        SharedPreferences.Editor defaultPrefs,
        String key,
        String value,
        boolean commitOnChange) {
        // The raw value is normalized first, then stored under the type its key calls for. A value
        // that does not parse throws NumberFormatException. Boolean.parseBoolean yields false for
        // anything but "true".
        String val =
            PreferenceConverter.normalizePrefValue(resources, key,
                value);
        // Cache-password and duration keys are stored as longs, matching the getLong reads in
        // getPreferenceValue.
        if (isCachePasswordKey(resources, key) || isDurationKey(resources, key)) {
            defaultPrefs.putLong(key, Long.parseLong(val));
            if (commitOnChange) {
                defaultPrefs.commit();
            }
        } else if (isReplyOrForwardKey(resources, key)) {
            defaultPrefs.putBoolean(key, Boolean.parseBoolean(val));
            if (commitOnChange) {
                defaultPrefs.commit();
            }
        } else if (isEnvelopeSizeKey(resources, key)) {
            // The envelope size is stored as an int, matching setEnvelopeSize and the int read for
            // pickers.
            defaultPrefs.putInt(key, Integer.parseInt(val));
            if (commitOnChange) {
                defaultPrefs.commit();
            }
        } else {
            defaultPrefs.putString(key, val);
            if (commitOnChange) {
                defaultPrefs.commit();
            }
        }
    }

    /**
     * Checks if the expiration time is sufficiently far from now for an
     * operation to be successful
     * 
     * @param defaultPreferences
     *            The default preferences
     * @param resources
     *            resources for getting preference keys
     * @param prefId
     *            The preference id to check
     * @return true if the expiration time is unset (0) or more than 4 minutes
     *         from now, false otherwise
     */
    public static boolean isExpirationFarEnough(
        SharedPreferences defaultPreferences,
        Resources resources,
        int prefId) {
        long expirationTime =
            defaultPreferences.getLong(resources.getString(prefId),
                0);
        // A value of 0 means unset and always passes. Otherwise the time must be more than 4
        // minutes (240,000 ms) ahead of now.
        return (expirationTime == 0) ? true : expirationTime > (System
            .currentTimeMillis() + (4 * 60 * 1000));
    }

    /**
     * Checks if the expiration time has not yet passed
     * 
     * @param defaultPreferences
     *            The default preferences
     * @param resources
     *            resources for getting preference keys
     * @param prefId
     *            The preference id to check
     * @return true if the expiration time is unset (0) or later than now,
     *         false otherwise
     */
    public static boolean isNotExpired(
        SharedPreferences defaultPreferences,
        Resources resources,
        int prefId) {
        long expirationTime =
            defaultPreferences.getLong(resources.getString(prefId),
                0);
        // A value of 0 means unset and counts as not expired. Otherwise the time must be strictly
        // after now.
        return (expirationTime == 0) ? true : expirationTime > System
            .currentTimeMillis();
    }

    /**
     * Gets if the key is an envelope size key
     * 
     * @param resources
     *            The resource to map the preference values to the internal
     *            application representation
     * @param key
     *            The key to test
     * @return true if the key is an envelope size key, false otherwise
     */
    private static boolean isEnvelopeSizeKey(
        StringResources resources,
        String key) {
        return key.equals(resources
            .getString(R.string.prefkey_cache_envelope_size));
    }

    /**
     * Gets if the key is a reply/forward/rrr key
     * 
     * @param resources
     *            The resource to map the preference values to the internal
     *            application representation
     * @param key
     *            The key to test
     * @return true if the key is a reply/forward/rrr key, false otherwise
     */
    private static boolean isReplyOrForwardKey(
        StringResources resources,
        String key) {
        return key.equals(resources
            .getString(R.string.prefkey_allow_reply))
            || key.equals(resources
                .getString(R.string.prefkey_allow_reply_all))
            || key.equals(resources
                .getString(R.string.prefkey_allow_forward))
            || key.equals(resources
                .getString(R.string.prefkey_request_read_receipt));
    }

    /**
     * Gets if the key is a cache password key
     * 
     * @param resources
     *            The resource to map the preference values to the internal
     *            application representation
     * @param key
     *            The key to test
     * @return true if the key is a cache password key, false otherwise
     */
    private static boolean isCachePasswordKey(
        StringResources resources,
        String key) {
        return key.equals(resources.getString(R.string.prefkey_cache_password))
            || key.equals(resources.getString(R.string.prefkey_cache_password_max))
            || key.equals(resources.getString(R.string.prefkey_cache_password_min));
    }

    /**
     * Gets if the key is a duration key
     * 
     * @param resources
     *            The resource to map the preference values to the internal
     *            application representation
     * @param key
     *            The key to test
     * @return true if the key is a duration key, false otherwise
     */
    private static boolean isDurationKey(StringResources resources,
        String key) {
        return key.equals(resources.getString(R.string.prefkey_default_expiration))
            || key.equals(resources.getString(R.string.prefkey_default_readby))
            || key.equals(resources.getString(R.string.prefkey_expiration))
            || key.equals(resources.getString(R.string.prefkey_readby))
            || key.equals(resources.getString(R.string.prefkey_cache_envelope_duration));
    }

    /**
     * An account with no server behind it can change nothing here: every preference is disabled.
     */
    public static void applyOfflineMode(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            group.getPreference(i).setEnabled(false);
        }
    }
}
