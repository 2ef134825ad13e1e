/*
 * Shows a plain error message as a fragment view: newInstance stores the text in the arguments,
 * and onCreateView puts it into the error label of the inflated layout.
 */
package com.cisco.bce.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.bce.R;

public class ErrorFragment extends Fragment {

    public static ErrorFragment newInstance(String messageString) {
        ErrorFragment fragment = new ErrorFragment();

        Bundle args = new Bundle();
        // Kept in the arguments bundle so the message is still available if the platform recreates
        // the fragment.
        args.putString("MessageStringPlain", messageString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragm_error, container, false);

        //Set error message
        TextView errorLabel = (TextView) rootView.findViewById(R.id.errorLabel);
        errorLabel.setText(getArguments().getString("MessageStringPlain"));

        return rootView;
    }
}
