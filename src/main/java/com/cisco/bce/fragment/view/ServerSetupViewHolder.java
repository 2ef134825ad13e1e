/*
 * Caches the views of a screen that edits only server settings, looked up once in the constructor,
 * and exposes them solely through the ServerSetupView getters. Unlike AccountSetupViewHolder it
 * has no step containers, account fields or navigation labels, so shared server-setup logic can
 * accept either holder through the interface. A missing id makes the matching getter return null.
 * The exception is the progress view, whose absence throws during construction.
 */
package com.cisco.bce.fragment.view;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.bce.R;

public class ServerSetupViewHolder implements ServerSetupView {
    private EditText                          incomingHostField;
    private EditText                          incomingUsernameField;
    private EditText                          incomingPasswordField;
    private Spinner                           incomingConnectionTypeSpinner;
    private EditText                          incomingPortField;
    private EditText                          outgoingHostField;
    private EditText                          outgoingUsernameField;
    private EditText                          outgoingPasswordField;
    private Spinner                           outgoingConnectionTypeSpinner;
    private EditText                          outgoingPortField;
    private View                              advancedWrapper;
    private View                              doneWrapper;
    private View                              discardWrapper;
    private View                              progressView;
    private TextView                          progressLabel;

    private View                              rootView;

    /**
     * rootView must be the inflated layout carrying the incoming and outgoing server ids. Each
     * lookup runs once, so later changes to the hierarchy are not reflected.
     */
    public ServerSetupViewHolder(View rootView) {
        this.rootView = rootView;

        // Five views per server side: host, username, password, connection type spinner and port.
        // They use the same ids as AccountSetupViewHolder, so both layouts can share the
        // server-setup logic.
        incomingHostField = rootView.findViewById(R.id.incomingServerHostField);
        incomingUsernameField = rootView.findViewById(R.id.incomingServerUsernameField);
        incomingPasswordField = rootView.findViewById(R.id.incomingServerPasswordField);
        incomingConnectionTypeSpinner = rootView.findViewById(R.id.incomingServerConnectionType);
        incomingPortField = rootView.findViewById(R.id.incomingServerPortField);
        outgoingHostField = rootView.findViewById(R.id.outgoingServerHostField);
        outgoingUsernameField = rootView.findViewById(R.id.outgoingServerUsernameField);
        outgoingPasswordField = rootView.findViewById(R.id.outgoingServerPasswordField);
        outgoingConnectionTypeSpinner = rootView.findViewById(R.id.outgoingServerConnectionType);
        outgoingPortField = rootView.findViewById(R.id.outgoingServerPortField);

        // These action areas are reached through ServerSetupView, and any handlers on them are set
        // by the caller.
        advancedWrapper = rootView.findViewById(R.id.advancedWrapper);
        doneWrapper = rootView.findViewById(R.id.doneWrapper);
        discardWrapper = rootView.findViewById(R.id.discardWrapper);

        progressView = rootView.findViewById(R.id.progressView);
        // The label is found inside progressView, so the layout must nest it there; a progress
        // label placed elsewhere would not be found.
        progressLabel = progressView.findViewById(R.id.progressBarLabel);
    }

    /**
     * The getters return the cached view without checks, so callers should handle null when the
     * layout might lack the id.
     */
    @Override
    public EditText getIncomingHostField() {
        return incomingHostField;
    }

    @Override
    public EditText getIncomingUsernameField() {
        return incomingUsernameField;
    }

    @Override
    public EditText getIncomingPasswordField() {
        return incomingPasswordField;
    }

    @Override
    public Spinner getIncomingConnectionTypeSpinner() {
        return incomingConnectionTypeSpinner;
    }

    @Override
    public EditText getIncomingPortField() {
        return incomingPortField;
    }

    @Override
    public EditText getOutgoingHostField() {
        return outgoingHostField;
    }

    @Override
    public EditText getOutgoingUsernameField() {
        return outgoingUsernameField;
    }

    @Override
    public EditText getOutgoingPasswordField() {
        return outgoingPasswordField;
    }

    @Override
    public Spinner getOutgoingConnectionTypeSpinner() {
        return outgoingConnectionTypeSpinner;
    }

    @Override
    public EditText getOutgoingPortField() {
        return outgoingPortField;
    }

    @Override
    public View getAdvancedWrapper() {
        return advancedWrapper;
    }

    @Override
    public View getDoneWrapper() {
        return doneWrapper;
    }

    @Override
    public View getDiscardWrapper() {
        return discardWrapper;
    }

    @Override
    public View getProgressView() {
        return progressView;
    }

    @Override
    public TextView getProgressLabel() {
        return progressLabel;
    }
}
