/*
 * Robolectric tests that pin resource values the app reads by index or compares as strings. One
 * test feeds a hand-built AttributeSet through the BceStyleables arrays and checks the value found
 * at each index. The other checks that the security-level labels, the preference keys and the
 * baseline config asset agree with one another and with Priority.
 */
package com.cisco.bce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cisco.bce.dbObject.Priority;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

/** Resource values and layouts of attributes that the code reads by position or compares. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void styleableIndexesAreTheOnesTheWidgetsRead() {
        // One attribute set serves every styleable, and each array picks out only the attributes
        // it lists.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "horizontal")
                .addAttribute(R.attr.leftScreenWeight, "0.25")
                .addAttribute(R.attr.animationDuration, "500")
                .addAttribute(R.attr.showSelectors, "true")
                .addAttribute(R.attr.disableDependentsState, "true")
                .build();

        TypedArray divider = context.obtainStyledAttributes(attrs, BceStyleables.Divider);
        // Divider index 0 is orientation: "horizontal" resolves to 0, and the default of 1 would
        // show the attribute was not found.
        assertEquals(0, divider.getInt(0, 1));
        TypedArray holder = context.obtainStyledAttributes(attrs, BceStyleables.ThreeScreenHolder);
        // ThreeScreenHolder index 0 is the left weight and index 1 the animation duration; the
        // defaults 0f and 800 differ from the set values, so a shifted index fails.
        assertEquals(0.25f, holder.getFloat(0, 0f), 0f);
        assertEquals(500, holder.getInt(1, 800));
        assertTrue(context.obtainStyledAttributes(attrs, BceStyleables.ManageView).getBoolean(0, false));
        assertEquals(0, BceStyleables.DatePreference.length);
        // Holo_PreferenceSwitch is the default style, so indexes 0 and 1 resolve from it to the on
        // and off texts, and index 4 must come out true.
        TypedArray sw = context.obtainStyledAttributes(attrs, BceStyleables.SwitchPreference, 0,
                R.style.Holo_PreferenceSwitch);
        assertEquals(context.getString(R.string.abc_capital_on), sw.getString(0));
        assertEquals(context.getString(R.string.abc_capital_off), sw.getString(1));
        assertTrue(sw.getBoolean(4, false));
    }

    @Test
    public void comparedValuesAgreeWithTheCode() throws Exception {
        // Stored security labels go back through Priority.levelToValue, indexed by ordinal.
        String[] levels = context.getResources().getStringArray(R.array.spinner_security_levels);
        for (Priority p : Priority.values()) {
            // Each Priority's label sits at its ordinal in the array, and levelToValue must turn
            // it back into that Priority's value as a string; reordering either side breaks this.
            assertEquals(String.valueOf(p.getValue()), Priority.levelToValue(levels[p.ordinal()]));
        }
        // Display modes are stored under the key plus "@display"; date keys map onto "encryption.date".
        assertEquals(context.getString(R.string.prefkey_readby) + "@display",
                context.getString(R.string.prefkey_default_readby_display).replace("encryption.date", "app"));
        // The readby check goes from the default key to the app key, and this one goes the other
        // way: prefkey_expiration with "app" changed to "encryption.date" must give the default
        // key.
        assertEquals(context.getString(R.string.prefkey_default_expiration),
                context.getString(R.string.prefkey_expiration).replace("app", "encryption.date"));
        // The cache size display key is exactly the key plus "@display", with no segment swapped.
        assertEquals(context.getString(R.string.prefkey_cache_envelope_size) + "@display",
                context.getString(R.string.prefkey_cache_envelope_size_display));
        assertFalse(context.getString(R.string.pref_dv_diagnostic_log_level)
                .equals(context.getString(R.string.pref_detailed_logging_in)));
        // A valid baseline holds the plugin edition under the unprefixed key path.
        Document baseline;
        try (InputStream in = context.getAssets().open("config/bce_baseline.properties.xml")) {
            // The baseline asset is parsed into a DOM, and try-with-resources closes the stream.
            baseline = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        // A dotted key becomes an absolute XPath, so "a.b.c" gives "/a/b/c". evaluate returns that
        // element's text, or an empty string when nothing matches, and an empty string fails the
        // comparison.
        String path = "/" + context.getString(R.string.prefkey_plugin_edition).replace('.', '/');
        assertEquals(context.getString(R.string.pref_dv_plugin_edition),
                XPathFactory.newInstance().newXPath().evaluate(path, baseline));
    }
}
