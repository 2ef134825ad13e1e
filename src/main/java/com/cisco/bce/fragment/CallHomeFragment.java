/*
 * Shows the text of a bundled asset file in a plain text layout. onCreateView inflates the layout,
 * and once the activity exists onActivityCreated copies the asset into the layout's text view. A
 * read failure is not rethrown but reported as a message carrying its full stack trace.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.commons.lang.exception.ExceptionUtils;

public class CallHomeFragment extends Fragment
{
  public static CallHomeFragment newInstance()
  {
    return new CallHomeFragment();
  }

  /**
   * Builds one string from the asset, re-adding the newline that readLine strips from each line.
   * Returns without change if the activity, root view, asset manager or text view is missing, and
   * throws IOException if the asset cannot be opened or read.
   */
  public void loadCallHomeText() throws IOException
  {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    View v = getView();
    if (v == null) {
      return;
    }

    AssetManager assets = activity.getAssets();
    if (assets == null) {
      return;
    }

    TextView text = (TextView) v.findViewById(R.id.text);
    if (text == null) {
      return;
    }

    BufferedReader reader = null;
    StringWriter writer = null;
    try {
        // InputStreamReader is built without a charset, so the asset is decoded with the platform
        // default.
        reader = new BufferedReader(new InputStreamReader(assets.open("docs/call_home.txt")));

        writer = new StringWriter();
        String line;
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.write('\n');
        }
    } finally {
        if (reader != null)
            reader.close();
        if (writer != null)
            writer.close();
    }

    // Set as a plain String, so any markup in the asset is shown literally.
    text.setText(writer.toString());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    try
    {
      loadCallHomeText();
    } catch (IOException ioe) {
      ApplicationContext.getAppComponent().onMessage(CallHomeFragment.class.getName() + ".onActivityCreated: " +
              ExceptionUtils.getFullStackTrace(ioe));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.simple_text, container, false);
  }
}
