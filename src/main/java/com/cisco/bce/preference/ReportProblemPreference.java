/*
 * A preference that asks the hosting context to report a problem when clicked. The bundle it sends
 * carries SettingsAction.REPORT_PROBLEM, this preference's shared-preferences file name and an
 * email subject read from resources.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.R;
import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.settings.SettingsAction;

/** Defines an action to be performed on a preference. */
public class ReportProblemPreference extends Preference {

    /**
     * Kept only to read the subject string; it is the same context the superclass receives.
     */
    private Context context;

    public ReportProblemPreference(Context c) {
        super(c);
        this.context = c;
    }

    public ReportProblemPreference(Context c, AttributeSet a) {
        super(c, a);
        this.context = c;
    }

    public ReportProblemPreference(Context c, AttributeSet a, int d) {
        super(c, a, d);
        this.context = c;
    }

    private void dispatchReportProblem() {
        Bundle args = new Bundle();
        args.putSerializable(SettingsAction.class.getName(), SettingsAction.REPORT_PROBLEM);
        args.putString("name", getPreferenceManager().getSharedPreferencesName());
        // The subject is looked up on each click, so it follows the current locale.
        args.putString("EMAIL_SUBJECT", context.getString(R.string.report_problem_subject));
        ((PreferenceActionListener)getContext()).onPreferenceAction(this, args);
    }

    @Override
    protected void onClick() {
        dispatchReportProblem();
    }
}
