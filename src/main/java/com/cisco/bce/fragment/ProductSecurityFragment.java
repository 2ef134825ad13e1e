/*
 * Shows a bundled product-security asset as formatted HTML in a plain text layout. onCreateView
 * inflates the layout, and once the activity exists onActivityCreated reads the asset and puts the
 * parsed markup into the text view. An IOException is not rethrown but reported as a message
 * carrying its full stack trace.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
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

public class ProductSecurityFragment extends Fragment
{
  public static ProductSecurityFragment newInstance()
  {
    return new ProductSecurityFragment();
  }

  /**
   * Returns without change when the activity, root view, asset manager or text view is missing.
   * Throws IOException when the asset cannot be opened or read.
   */
  public void loadProductSecurityText() throws IOException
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
        // Opening throws IOException if the asset is absent; the reader decodes with the platform
        // default charset.
        reader = new BufferedReader(new InputStreamReader(assets.open("docs/cisco_product_security.txt")));

        writer = new StringWriter();
        String line;
        // Re-adds the newline that readLine strips from each line.
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.write('\n');
        }
    } finally {
        // Both streams are closed even when reading fails, so the text is set only after a full
        // read.
        if (reader != null)
            reader.close();
        if (writer != null)
            writer.close();
    }

    // Parses the collected text as HTML, so tags in the asset set the formatting that is shown.
    text.setText(Html.fromHtml(writer.toString()));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    try
    {
      loadProductSecurityText();
    } catch (IOException ioe) {
      ApplicationContext.getAppComponent().onMessage(ProductSecurityFragment.class.getName() + ".onActivityCreated: " +
              ExceptionUtils.getFullStackTrace(ioe));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.simple_text, container, false);
  }
}
