/*
 * Login form that lets a user pick one of an account's stored server entries, enter a password and
 * pass the result to the host activity. Clicks, editor actions and service status callbacks all go
 * through one TaskRegistry; its small task classes call back into this fragment's public methods.
 * The arguments Bundle holds the Auth, Request and Account parcelables and is shared state:
 * populateAccounts and onItemSelected change the Request inside it, and submit writes the password
 * into its Auth before sending the same bundle up. onCreateView must run before onActivityCreated,
 * since every widget is reached through the LoginView it creates.
 */
package com.cisco.bce.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.adapter.AccountDropDownAdapter;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.callback.ServiceCallback;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.fragment.view.LoginView;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.preference.AccountPreferenceHandler;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.ui.touch.ClickDelayListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginFragment2 extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
                                                        AdapterView.OnItemSelectedListener,
                                                        TextView.OnEditorActionListener,
                                                        ServiceCallback {
    /**
     * Field initializers, including actions and the click listener, run before this body, so
     * registerActions finds the registry already created.
     */
    public LoginFragment2() {
        registerActions();
    }

    /**
     * Maps view ids, (view id, editor action id) pairs and RequestStatus values to tasks;
     * package-visible so LoginClickListener can read it.
     */
    TaskRegistry actions = new TaskRegistry();

    /**
     * Keyed by secure account id narrowed to int, holding each account's forgot-password URL,
     * which onItemSelected copies into the request filter.
     */
    private SparseArray savedPasswords = new SparseArray();

    private LoginView views;

    private ClickDelayListener clickListener;

    private Handler handler = new Handler();

    {
        // The instance initializer runs after handler is assigned, because initializers run in
        // text order, so the listener receives a non-null handler.
        clickListener = new LoginClickListener(this, handler);
    }

    /**
     * Create new login fragment.
     *
     * @param args configuration arguments
     *
     * @return fragment with account login form
     */
    public static LoginFragment2 newInstance (Bundle args) {
        // Arguments are set before the fragment is attached; they must hold Auth and Request
        // parcelables, which setupViews, loadSavedPassword and forgetPassword read directly.
        LoginFragment2 fragment = new LoginFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds spinner rows from the secure accounts stored for account a; each row carries a's id
     * and label plus the secure account's server, config path and id. When no secure accounts
     * exist, the spinner is left alone and the plain login field stays visible.
     */
    private void populateAccounts (Account a, Request r) {
        List dropdownAccounts = new ArrayList();
        List accounts = DatabaseManager.getDatabase().getContactDao().listByAccount(a.getId());
        boolean accountsSelected = false;

        if (accounts != null && !accounts.isEmpty()) {
            Iterator savedAccounts = accounts.iterator();

            while (savedAccounts.hasNext()) {
                SecureAccount account = (SecureAccount) savedAccounts.next();

                // Only the first account in list order seeds the request, so before any selection
                // the request targets the first listed entry.
                if (!accountsSelected) {
                    accountsSelected = true;
                    r.setQuery(account.getServer());
                    r.setRequestId(account.getId());
                    r.setPath(account.getConfigPath());
                    r.setFilter(account.getForgotPasswordUrl());
                }
                dropdownAccounts.add(new Account(a.getId(), a.getLabel(), account
                    .getServer(), account.getConfigPath(), account.getId()));
                // The long id is narrowed to int to key the SparseArray; onItemSelected applies
                // the same cast, so lookups match.
                this.savedPasswords.put((int) account.getId(), account.getForgotPasswordUrl());
            }
        }

        if (dropdownAccounts.size() > 0) {
            // The adapter starts with an empty list and is filled by replaceAccounts after it is
            // attached to the spinner.
            AccountDropDownAdapter spinnerAdapter = new AccountDropDownAdapter(this.getActivity(),
                R.layout.account_spinner_item, R.layout.account_spinner_dropdown_item,
                new ArrayList());
            Spinner v = this.views.getLoginSpinner();

            v.setAdapter(spinnerAdapter);
            v.setOnItemSelectedListener(this);
            spinnerAdapter.replaceAccounts(dropdownAccounts);
            // 8 is View.GONE and 0 is View.VISIBLE: when saved accounts exist, the spinner
            // replaces the free-text login field.
            this.views.getLoginField().setVisibility(8);
            v.setVisibility(0);
        }
    }

    /**
     * Copies the trimmed password text into the Auth read from data and stores it back under the
     * same key, so the bundle later sent to the host carries the entered password.
     */
    private void storeUsername (Bundle data) {
        Auth auth = Auth.fromBundle(data);

        auth.setPassword(this.views.getPasswordField().getText().toString().trim());
        data.putParcelable(Auth.class.getName(), auth);
    }

    /**
     * Click tasks are keyed by view id, editor tasks by view id plus IME action (5 is next on the
     * login field, 6 is done on the password field), and service tasks by RequestStatus. onClick,
     * onEditorAction and onServiceReady each look tasks up with the matching key shape.
     */
    private void registerActions () {
        this.actions.putTask(R.id.submitButton, new SubmitAction(this));
        this.actions.putTask(R.id.forgotPasswordButton, new ForgotPasswordAction(this));
        this.actions.putTask(R.id.loginField, Integer.valueOf(5), new FocusPasswordAction(this));
        this.actions.putTask(R.id.passwordField, Integer.valueOf(6), new PasswordDoneAction(this));
        this.actions.putTask(RequestStatus.BAD_PASSWORD, new ClearPasswordAction(this));
        this.actions.putTask(RequestStatus.AUTHENTICATE, new ClearIfNotRememberedAction(this));
    }

    /**
     * Setup views, listeners, and arguments for use.
     */
    private void setupViews () {
        // Runs from onActivityCreated; it needs the LoginView built in onCreateView and arguments
        // holding Auth, Request and Account.
        Bundle args = this.getArguments();
        Auth auth = (Auth) args.getParcelable(Auth.class.getName());
        Request request = (Request) args.getParcelable(Request.class.getName());

        // Both buttons share one delayed click listener, which tells them apart by view id.
        this.views.getForgotButton().setOnClickListener(this.clickListener);
        this.views.getPasswordField().setOnEditorActionListener(this);
        this.views.getSubmitButton().setOnClickListener(this.clickListener);
        this.views.getLoginField().setText(auth.getUsername());
        populateAccounts((Account) args.getParcelable(Account.class.getName()), request);
        this.views.getForgotButton().setText(Html.fromHtml(this.getString(R.string.label_forgot_password)));
        // Focuses the password field and asks for the soft keyboard, since the login field is
        // prefilled from the Auth username.
        this.views.getPasswordField().requestFocus();
        ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(this.views.getPasswordField(), InputMethodManager.SHOW_IMPLICIT);
        // Registers for global layout callbacks so that the keyboard appearing can trigger the
        // username scroll in onGlobalLayout.
        this.views.addLayoutListener(this);
    }

    /**
     * Looks up the stored password under username + "_" + the current request query; for example,
     * user ann with query srv1 gives ann_srv1. Non-empty text fills the field and ticks remember,
     * empty text clears both, and an IOException only logs a warning and leaves the field
     * unchanged.
     */
    private void loadSavedPassword () {
        Bundle args = this.getArguments();
        Auth auth = (Auth) args.getParcelable(Auth.class.getName());
        Request request = (Request) args.getParcelable(Request.class.getName());
        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);

        try {
            // The stored bytes are decoded with the platform default charset.
            String e = new String((byte[]) (byte[]) storage.getObject(UriBuilder.passwordUri(auth
                .getUsername() + "_" + request.getQuery())));

            if (e.length() > 0) {
                this.views.getPasswordField().setText(e);
                this.views.getRememberCheckbox().setChecked(true);
            }
            else {
                this.views.getPasswordField().setText("");
                this.views.getRememberCheckbox().setChecked(false);
            }
        }
        catch (IOException e) {
            ApplicationContext.getAppComponent().warn(LoginFragment.class.getName() +
                ".initForInboxMediumSecurity:" + " Password is empty");
        }
    }

    /**
     * Clear password field and remove persistent data.
     */
    public void clearPassword () {
        // Clears the visible field first, then removes the persisted password for the current
        // username and query.
        this.views.getPasswordField().setText("");
        this.forgetPassword();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceReady (RequestStatus status) {
        // Statuses without a mapped task are ignored; only BAD_PASSWORD and AUTHENTICATE are
        // registered.
        BaseTask task = this.actions.getTask(status);

        if (task != null) {
            task.run();
        }
    }

    public void setLoading (boolean loading) {
        this.views.setProgressVisible(loading);
    }

    /**
     * Remove persistent password.
     */
    public void forgetPassword () {
        // Identifies the account by username and the request's current query, so it follows
        // whichever spinner entry was last selected.
        Bundle args = this.getArguments();
        Auth auth = (Auth) this.getArguments().getParcelable(Auth.class.getName());
        Request request = (Request) args.getParcelable(Request.class.getName());

        AccountPreferenceHandler.clearAccountPassword(auth.getUsername(), request.getQuery());
    }

    /**
     * Checks fields in order: an empty login stops with an error icon and a short toast; an empty
     * password also forgets the stored password; otherwise the result is tagged OK and delivered
     * to the host. The args parameter is not read.
     */
    public void submit (Bundle args) {
        // Text is trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(this.views.getLoginField().getText().toString().trim())) {
            this.views.getLoginField().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
            Toast.makeText(this.getActivity(), R.string.msg_validation_failed, 0).show();
        }
        else {
            // The login error icon is cleared before the password check, so a corrected login
            // stops showing its error even if the password is still missing.
            this.views.getLoginField().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (TextUtils.isEmpty(this.views.getPasswordField().getText().toString().trim())) {
                // An empty password also erases any stored password for this username and query.
                this.forgetPassword();
                this.views.getPasswordField().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_error, 0);
                Toast.makeText(this.getActivity(), R.string.msg_validation_failed, 0).show();
            }
            else {
                this.views.getPasswordField().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Uses the fragment's own arguments, so the password written by storeUsername also
                // stays in the arguments afterwards; the host activity must implement
                // FragmentResultCallback, because it is cast without a check below.
                Bundle data = this.getArguments();

                this.storeUsername(data);

                ExtrasBundle wrapper = new ExtrasBundle(data);

                // The host reads FragmentAction to tell an OK submit from a FORGOT_PASSWORD
                // result.
                wrapper.putString("FragmentAction", FragmentAction.OK.name());

                InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // getCurrentFocus returns null when no view has focus; the resulting
                // NullPointerException is caught so delivery still happens.
                try {
                    imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (NullPointerException ignored) {
                }

                ((FragmentResultCallback) this.getActivity()).onFragmentResult(this, this
                    .getTag(), wrapper.getBundle());
                // After delivery, the password text is cleared unless the Auth read back from the
                // bundle is flagged remember-me.
                if (!((Auth) data.getParcelable(Auth.class.getName())).isRememberMe()) {
                    this.views.getPasswordField().setText("");
                }
            }
        }
    }

    /**
     * Clear password field unless remember password is checked.
     */
    public void clearPasswordIfNotRemembered () {
        // Decided by the checkbox state, whereas submit decides by the Auth flag.
        if (!this.views.getRememberCheckbox().isChecked()) {
            this.views.getPasswordField().setText("");
        }
    }

    /**
     * Report forgot password action to the host activity.
     *
     * @param args ignored
     */
    public void forgotPassword (Bundle args) {
        // Wraps the arguments with FragmentAction FORGOT_PASSWORD and delivers them through the
        // same host callback that submit uses.
        ExtrasBundle wrapper = new ExtrasBundle(this.getArguments());

        wrapper.putString("FragmentAction", FragmentAction.FORGOT_PASSWORD.name());
        ((FragmentResultCallback) this.getActivity()).onFragmentResult(this, this.getTag(),
            wrapper.getBundle());
    }

    /**
     * Give focus to password field.
     *
     * @param args ignored
     */
    public void focusPassword (Bundle args) {
        this.views.getPasswordField().requestFocus();
    }

    /**
     * Gets whether or not remember password is checked.
     *
     * @return remember password checked
     */
    public boolean isRememberChecked () {
        return this.views.getRememberCheckbox().isChecked();
    }

    /**
     * Runs from RestoreUsernameRunnable, 300 ms after the keyboard appears.
     */
    public void restoreUsername () {
        this.views.scrollToView(this.views.getLoginField());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist by now, because onCreateView runs earlier in the fragment lifecycle.
        this.setupViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_login_page, container, false);

        // Every other method reaches the widgets through this field, so it must be set before
        // setupViews runs.
        this.views = new LoginView(view);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
        // Looks up by view id and IME action: for example, done (6) on the password field runs
        // PasswordDoneAction, which calls submit. Returning true consumes the action; false lets
        // the editor apply its default.
        BaseTask task = this.actions.getTask(v.getId(), actionId);

        if (task != null) {
            // Each run gets a fresh empty Bundle, which the fragment methods these tasks call do
            // not read.
            task.setArguments(new Bundle()).run();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGlobalLayout () {
        // Called on every layout pass, so each pass while the keyboard is visible posts another
        // scroll 300 ms later.
        if (this.views.isKeyboardVisible()) {
            this.handler.postDelayed(new RestoreUsernameRunnable(this), 300L);
        }
    }

    /**
     * Marks the position in the adapter, then repoints the shared Request at the chosen row: query
     * from its user name, path from its config path, and filter from savedPasswords. It then
     * reloads the saved password for the new username and query key.
     */
    @Override
    public void onItemSelected (AdapterView parent, View view, int position, long id) {
        ((AccountDropDownAdapter) this.views.getLoginSpinner().getAdapter())
            .setSelectedPosition(position);
        Account a = (Account) this.views.getLoginSpinner().getSelectedItem();
        Request r = (Request) this.getArguments().getParcelable(Request.class.getName());

        r.setQuery(a.getUserName());
        // Here the request id comes from the row's flags, which hold the secure account's id, as
        // in populateAccounts.
        r.setRequestId(a.getFlags());
        r.setPath(a.getConfigPath());
        r.setFilter((String) this.savedPasswords.get((int) a.getFlags()));
        this.loadSavedPassword();
    }

    @Override
    public void onNothingSelected (AdapterView parent) {
    }

    @Override
    public void onResume () {
        // Reloads the saved password on every resume and clears any error icon left on the
        // password field by a failed submit.
        super.onResume();
        this.loadSavedPassword();
        this.views.getPasswordField().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
