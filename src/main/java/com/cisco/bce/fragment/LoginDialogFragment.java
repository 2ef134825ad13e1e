/*
 * Shows a login dialog for the first account of a LoginDialogFragmentModel and reports the outcome
 * to the host activity through FragmentResultCallback. onCreateDialog fills in the fixed account
 * name, may prefill a stored password, and wires the submit and forgot-password buttons to
 * listeners that read passwordField and rememberCheckBox directly. A back press or a touch outside
 * reports CANCEL instead. Results are written into the transition bundle passed to newInstance, or
 * into a new bundle when none was given, so the host gets its own keys back with the result; a
 * pause clears an unsaved password on resume.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.model.LoginDialogFragmentModel;
import com.cisco.bce.preference.AccountPreferenceHandler;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.MyAutoCompleteText;

import java.io.IOException;

public class LoginDialogFragment extends DialogFragment
{
    /**
     * These are package-visible so LoginSubmitClickListener can read and flag them. onCreateDialog
     * sets them before any early return, and onResume relies on that.
     */
    EditText passwordField;
    CheckBox rememberCheckBox;

    /**
     * Set by onPause and consumed by the next onResume.
     */
    private boolean wasPaused = false;

    public static LoginDialogFragment newInstance(LoginDialogFragmentModel model, Bundle transitionPackage) {
        LoginDialogFragment f = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(LoginDialogFragmentModel.class.getName(), model);
        args.putBundle("TRANSITION_PACK", transitionPackage);
        f.setArguments(args);
        return f;
    }

    /**
     * The bundle is chosen the same way as in onCreateDialog, so a cancel also carries the
     * transition keys.
     */
    private void notifyCancelled() {
        Bundle resultBundle = getArguments().getBundle("TRANSITION_PACK") != null ?
                getArguments().getBundle("TRANSITION_PACK") : new Bundle();
        resultBundle.putString("FragmentAction",
                FragmentAction.CANCEL.name());
        FragmentResultCallback componentActivity = (FragmentResultCallback) getActivity();
        componentActivity.onFragmentResult(LoginDialogFragment.this, LoginDialogFragment.this.getTag(), resultBundle);
    }

    /**
     * Removes the stored password of the model's first account, looked up by label and user name;
     * it does nothing when the model or its accounts array is null.
     */
    public void saveLastAccount() {
        LoginDialogFragmentModel model = getArguments().getParcelable(LoginDialogFragmentModel.class.getName());
        if(model != null) {
            Account[] accounts = model.getAccounts();
            if(accounts != null) {
                Account account = accounts[0];
                AccountPreferenceHandler.clearAccountPassword(account.getLabel(), account.getUserName());
            }
        }
    }

    /**
     * Looks up the stored password under a key built from the label, "_" and the user name, e.g.
     * label Work and user ann give Work_ann. A non-empty value fills the field and ticks the
     * remember box, and an empty one changes nothing.
     */
    public void applyPasswordForAccount(Account account, EditText passwordEditText,
                                         CheckBox rememberCheckBox) {
        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        try {
            byte[] passwordBuffer = (byte[]) storage.getObject(UriBuilder.passwordUri(account.getLabel() + "_" + account.getUserName()));
            String password = new String(passwordBuffer);
            if (password.length() > 0) {
                passwordEditText.setText(password);
                rememberCheckBox.setChecked(true);
            }
        } catch (IOException e) {
            ApplicationContext.getAppComponent().onMessage(LoginDialogFragment.class.getName() + ".applyPasswordForAccount: Password is empty");
        }
    }

    /**
     * Android calls this for a back press or a touch outside, not for dismiss() from the
     * listeners, so only those exits report CANCEL.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelled();
    }

    @Override
    @SuppressLint({ "InflateParams"})
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.login, null);
        MyAutoCompleteText ownerField = (MyAutoCompleteText)view.findViewById(R.id.owner_holder);

        passwordField =  (EditText)view.findViewById(R.id.landing_etxtDecryptPwdLogin);
        passwordField.setTypeface(Typeface.DEFAULT);
        rememberCheckBox = (CheckBox)view.findViewById(R.id.remember_password);

        LoginDialogFragmentModel model = getArguments().getParcelable(LoginDialogFragmentModel.class.getName());
        // Without a model or an accounts array no dialog is built, and null is returned.
        if (model == null) return null;
        Account[] accounts = model.getAccounts();
        if (accounts == null) return null;

        ArrayAdapter<Account> aa = new ArrayAdapter<>
                (getActivity(),
                        android.R.layout.simple_spinner_item, accounts);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The owner is fixed to the first account's label and cannot be edited.
        ownerField.setText(accounts[0].getLabel());
        ownerField.setEnabled(false);

        // The stored password is prefilled only when the model's remember-login flag is false.
        if (!model.isRememberLogin())
        {
            applyPasswordForAccount(accounts[0], passwordField, rememberCheckBox);
        }

        Button loginButton = (Button)view.findViewById(R.id.landing_btnSubmit);
        Button forgotPasswordButton = (Button)view.findViewById(R.id.landing_btnForgot);

        builder.setTitle(R.string.title_login);
        builder.setView(view);

        Bundle resultBundle = getArguments().getBundle("TRANSITION_PACK") != null ?
                getArguments().getBundle("TRANSITION_PACK") : new Bundle();

        loginButton.setOnClickListener(new LoginSubmitClickListener(this,resultBundle,ownerField));

        forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener(this,resultBundle));
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clear any error icon from the password field.
        passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // After a pause, drop an entered password unless 'remember password' is checked.
        if (wasPaused) {
            if (!rememberCheckBox.isChecked()) {
                passwordField.setText("");
            }
            wasPaused = false;
        }
    }

}
