/*
 * Caches every view of the account setup screen once, at construction, so callers get them through
 * getters instead of repeated lookups. The screen has two step containers, basic email, password
 * and name fields, and incoming and outgoing server fields. The server fields are shared through
 * ServerSetupView, so code written against that interface can drive this screen and
 * ServerSetupViewHolder alike. Any id the layout lacks makes findViewById return null, and the
 * matching getter then returns null. The exception is progressView, which must exist because its
 * label is looked up inside it.
 */
package com.cisco.bce.fragment.view;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.bce.R;

/**
 * Implements the server-field, wrapper and progress getters of ServerSetupView. The step
 * containers, account fields and the prev and discard labels have extra public getters, reachable
 * only through this concrete type.
 */
public class AccountSetupViewHolder implements ServerSetupView {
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
    private View                              stepOneContainer;
    private View                              stepTwoContainer;
    private EditText                          emailField;
    private EditText                          passwordField;
    private EditText                          nameField;
    private View                              advancedWrapper;
    private View                              doneWrapper;
    private TextView                          prevTextView;
    private TextView                          doneTextView;
    private TextView                          discardTextView;
    private View                              discardWrapper;
    private View                              progressView;
    private TextView                          progressBarLabel;

    private View                              rootView;

    /**
     * rootView must be the inflated account setup layout. All lookups run here once, so views
     * swapped into the hierarchy later are not picked up.
     */
    public AccountSetupViewHolder(View rootView) {
        this.rootView = rootView;

        stepOneContainer = rootView.findViewById(R.id.stepOneContainer);
        stepTwoContainer = rootView.findViewById(R.id.stepTwoContainer);

        emailField = rootView.findViewById(R.id.emailField);
        passwordField = rootView.findViewById(R.id.passwordField);
        // Forces the default typeface on the password field, so its font does not follow whatever
        // the field's input type would select.
        passwordField.setTypeface(Typeface.DEFAULT);
        nameField = rootView.findViewById(R.id.nameField);

        // Host, username, password, connection type and port for the incoming server, then the
        // same five for the outgoing one. The ids match those ServerSetupViewHolder looks up, so
        // both layouts must use the same ids.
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

        // advancedWrapper, doneWrapper and discardWrapper are exposed through ServerSetupView,
        // while prevTextView and discardTextView have their own getters.
        advancedWrapper = rootView.findViewById(R.id.advancedWrapper);
        doneWrapper = rootView.findViewById(R.id.doneWrapper);
        prevTextView = rootView.findViewById(R.id.prevTextView);
        doneTextView = rootView.findViewById(R.id.doneTextView);
        discardTextView = rootView.findViewById(R.id.discardTextView);
        discardWrapper = rootView.findViewById(R.id.discardWrapper);

        progressView = rootView.findViewById(R.id.progressView);
        // The label is searched within progressView rather than the whole root, so it must be a
        // descendant of progressView. A null progressView throws here.
        progressBarLabel = progressView.findViewById(R.id.progressBarLabel);
    }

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

    /**
     * The step containers are returned as plain Views; showing one step and hiding the other is up
     * to the caller.
     */
    public View getStepOneContainer() {
        return stepOneContainer;
    }

    public View getStepTwoContainer() {
        return stepTwoContainer;
    }

    /**
     * These account fields are outside ServerSetupView, so callers must hold the concrete type to
     * reach them.
     */
    public EditText getEmailField() {
        return emailField;
    }

    public EditText getPasswordField() {
        return passwordField;
    }

    public EditText getNameField() {
        return nameField;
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

    public TextView getPrevTextView() {
        return prevTextView;
    }

    public TextView getDiscardTextView() {
        return discardTextView;
    }

    @Override
    public View getProgressView() {
        return progressView;
    }

    @Override
    public TextView getProgressLabel() {
        return progressBarLabel;
    }
}
