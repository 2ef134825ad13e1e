/*
 * Shows an about screen. onCreateView inflates the layout, and once the hosting activity exists
 * onActivityCreated calls bindLinks. bindLinks fills the app and SDK version labels and attaches a
 * click listener to each link label. Every listener receives this fragment so it can reach the
 * activity when clicked.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.g.CommonMethods;

public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Returns quietly when the fragment is detached or has no view yet, because the version lookup
     * needs the activity and each findViewById call needs the view.
     */
    private void bindLinks() {
        Activity activity = getActivity();
        if (activity == null) return;
        View view = getView();
        if (view == null) return;

        ((TextView) view.findViewById(R.id.registrationGuideLabel)).setOnClickListener(new RegistrationGuideClickListener(this));

        ((TextView) view.findViewById(R.id.onlineUserGuideLabel)).setOnClickListener(new UserGuideClickListener(this));

        // The version is inserted into a format string resource, so the label's wording comes from
        // the template and not from the raw value.
        final String appVersion = CommonMethods.getAppVersion(activity);
        ((TextView) view.findViewById(R.id.versionLabel)).setText(getString(R.string.template_version, appVersion));

        final String sdkVersion = CommonMethods.getSdkVersion();
        ((TextView) view.findViewById(R.id.sdkVersionLabel)).setText(getString(R.string.template_sdk_version, sdkVersion));

        ((TextView) view.findViewById(R.id.termsOfServiceLabel)).setOnClickListener(new TermsClickListener(this));

        ((TextView) view.findViewById(R.id.privacyStatementLabel)).setOnClickListener(new PrivacyClickListener(this));

        ((TextView) view.findViewById(R.id.thirdPartyLicensesAndNoticesLabel)).setOnClickListener(
                new HelpLinkClickListener(this));

        ((TextView) view.findViewById(R.id.usageDataDetailsLabel)).setOnClickListener(
                new CallHomeClickListener(this));

        ((TextView) view.findViewById(R.id.ciscoProductSecurityLabel)).setOnClickListener(new SecurityClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onCreateView has returned the inflated layout, because bindLinks needs
        // both getActivity and getView to be non-null.
        bindLinks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_about, container, false);
    }
}
