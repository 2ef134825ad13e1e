/*
 * Shows a third-party text read from the app's assets in one TextView. loadText strips the asset
 * URL prefix from the item's URL to get the asset path, reads the file line by line and shows it,
 * then remembers the item. onSaveInstanceState stores that item and onActivityCreated reloads its
 * text after recreation. Callers must call loadText once the view exists.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.model.ThirdParty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ThirdPartyTextFragment extends Fragment {
    /**
     * Set only after a text has been shown, and saved as a parcelable in onSaveInstanceState.
     */
    private ThirdParty item;

    /**
     * Create new ThirdParty text fragment.
     *
     * @return new fragment.
     */
    public static ThirdPartyTextFragment newInstance () {
        return new ThirdPartyTextFragment();
    }

    /**
     * Does nothing when the fragment has no activity, view, asset manager or text view, or when
     * item is null. Failures while opening or reading the asset propagate as IOException, and in
     * that case item is not updated.
     */
    public void loadText (ThirdParty item) throws IOException {
        Activity activity = this.getActivity();

        if (activity != null) {
            View parent = this.getView();

            if (parent != null) {
                AssetManager assets = activity.getAssets();

                if (assets != null) {
                    TextView textView = (TextView) parent.findViewById(R.id.text);

                    if (textView != null && item != null) {
                        // Cuts off exactly the prefix length, so a URL made of the asset prefix
                        // followed by licenses/a.txt yields the asset path licenses/a.txt.
                        String fileName = item.getUrl().substring("file:///android_asset/"
                            .length());

                        BufferedReader reader = null;
                        StringWriter writer = null;
                        try {
                            // No charset is given, so the asset is decoded with the platform
                            // default.
                            reader = new BufferedReader(new InputStreamReader(assets.open(
                                fileName)));
                            String line = null;
                            writer = new StringWriter();
                            while ((line = reader.readLine()) != null) {
                                writer.write(line);
                                // Each line is re-terminated with a newline, so CR LF endings
                                // become LF and a non-empty text ends with a newline.
                                writer.write('\n');
                            }
                        }
                        finally {
                            // Runs even when reading throws, so the asset stream is closed before
                            // the exception propagates.
                            if (reader != null) {
                                reader.close();
                            }
                            if (writer != null) {
                                writer.close();
                            }
                        }
                        // Reached only when the try block completed, so writer is set here.
                        String text = writer.toString();

                        textView.setText(text);
                        this.item = item;
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation nothing is loaded here; the text appears only once loadText is called.
        if (savedInstanceState != null) {
            this.item = (ThirdParty) savedInstanceState.getParcelable(ThirdParty.class
                .getName());
            try {
                // A null saved item makes loadText return without doing anything.
                this.loadText(this.item);
            }
            catch (IOException e) {
                // A read failure is reported with its full stack trace, and the text view is left
                // unset.
                ApplicationContext.getAppComponent().onMessage(ThirdPartyTextFragment.class
                    .getName() + ".onActivityCreated: " + ExceptionUtils.getFullStackTrace(e));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_text, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no text has been loaded, which restores as a null item.
        outState.putParcelable(ThirdParty.class.getName(), this.item);
    }
}
