/*
 * Getters for the incoming and outgoing server fields, the advanced, done and discard areas, and
 * the progress view and label. They let one piece of code fill in and read either
 * AccountSetupViewHolder or ServerSetupViewHolder.
 */
package com.cisco.bce.fragment.view;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public interface ServerSetupView {
    EditText getIncomingHostField();
    EditText getIncomingUsernameField();
    EditText getIncomingPasswordField();
    Spinner getIncomingConnectionTypeSpinner();
    EditText getIncomingPortField();
    EditText getOutgoingHostField();
    EditText getOutgoingUsernameField();
    EditText getOutgoingPasswordField();
    Spinner getOutgoingConnectionTypeSpinner();
    EditText getOutgoingPortField();

    View getAdvancedWrapper();
    View getDoneWrapper();
    View getDiscardWrapper();
    View getProgressView();
    TextView getProgressLabel();

}
