/*
 * Holds the login screen's views, looked up once from the root view, and adds a few helpers. They
 * scroll the scroll view so a given view sits at the top, toggle the progress bar together with
 * the long-duration label, register global layout listeners, and guess from heights whether the
 * soft keyboard is open. These helpers read or change view state directly, so they must run on the
 * UI thread.
 */
package com.cisco.bce.fragment.view;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.widget.MyAutoCompleteText;

public class LoginViewHolder {
    private ScrollView scrollView;
    private Button collapseButton;
    private TextView decryptFromEmailLabel;
    private TextView securityValueLabel;
    private MyAutoCompleteText loginField;
    private TextView decryptSubjectLabel;
    private TextView securityMessageLabel;
    private Button submitButton;
    private LinearLayout passwordLayout;
    private Button forgotPasswordButton;
    private CheckBox rememberPasswordCheckBox;
    private EditText passwordField;
    private TextView dateLabel;
    private TextView serverLabel;
    private Button newUserButton;
    private ProgressBar progressBar;
    private TextView longDurationLabel;

    private View rootView;

    /**
     * Every lookup happens here against rootView, and missing ids leave null fields. passwordField
     * must exist, because its typeface is set straight away.
     */
    public LoginViewHolder(View rootView) {
        this.rootView = rootView;

        scrollView = rootView.findViewById(R.id.landing_scrollView1);
        collapseButton = rootView.findViewById(R.id.landscape_collapse);
        decryptFromEmailLabel = rootView.findViewById(R.id.landing_textDecryptFromEmailId);
        securityValueLabel = rootView.findViewById(R.id.securityValueLabel);
        loginField = rootView.findViewById(R.id.loginField);
        decryptSubjectLabel = rootView.findViewById(R.id.landing_textDecryptSubject);
        securityMessageLabel = rootView.findViewById(R.id.landing_security_message);
        submitButton = rootView.findViewById(R.id.landing_btnSubmit);
        passwordLayout = rootView.findViewById(R.id.landing_linearLayoutDecryptPassword);
        forgotPasswordButton = rootView.findViewById(R.id.forgotPasswordButton);
        rememberPasswordCheckBox = rootView.findViewById(R.id.remember_password);
        passwordField = rootView.findViewById(R.id.passwordField);
        passwordField.setTypeface(Typeface.DEFAULT);
        dateLabel = rootView.findViewById(R.id.dateLabel);
        serverLabel = rootView.findViewById(R.id.serverLabel);
        newUserButton = rootView.findViewById(R.id.newUserButton);
        progressBar = rootView.findViewById(R.id.progress);
        longDurationLabel = rootView.findViewById(R.id.longDurationLabel);
    }

    /**
     * Looks the id up from the root on every call rather than caching it.
     */
    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    public Button getCollapseButton() {
        return collapseButton;
    }

    /**
     * Finds the view's offset from the top of the scroll view's content by adding the view's own
     * top to the top of each ancestor below the scroll view, then scrolls there. Example: a view
     * at top 40 inside a layout at top 300, inside a content layout at top 0 that is the scroll
     * view's child, gives y = 40 + 300 + 0 = 340, so scrollTo(0, 340).
     */
    public void scrollToView(View view) {
        if(view == null)
            return;

        // The parent chain is walked only when a view with the same id exists under the scroll
        // view. A view outside it would climb past the scroll view and fail casting a parent that
        // is not a View.
        if (scrollView.findViewById(view.getId()) != null) {
            int y = view.getTop();
            View child = view;
            while (true) {
                View parent = (View) child.getParent();
                if(parent == scrollView) {
                    break;
                }
                y += parent.getTop();
                child = parent;
            }
            scrollView.scrollTo(0, y);
        }
    }

    /**
     * The listener stays registered on the root's ViewTreeObserver until the caller removes it,
     * and it fires on every layout pass.
     */
    public void addGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public View getProgressView() {
        return progressBar;
    }

    /**
     * Hiding uses INVISIBLE, so the bar keeps its space, and it also hides the long-duration
     * label. Showing does not bring the label back; setLongDurationVisible does that separately.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            longDurationLabel.setVisibility(View.GONE);
        }
    }

    public TextView getDecryptFromEmailLabel() {
        return decryptFromEmailLabel;
    }

    public void setLongDurationVisible(boolean visible) {
        if (visible) {
            longDurationLabel.setVisibility(View.VISIBLE);
        } else {
            longDurationLabel.setVisibility(View.GONE);
        }
    }

    public TextView getSecurityValueLabel() {
        return securityValueLabel;
    }

    public MyAutoCompleteText getLoginField() {
        return loginField;
    }

    public TextView getDecryptSubjectLabel() {
        return decryptSubjectLabel;
    }

    public TextView getSecurityMessageLabel() {
        return securityMessageLabel;
    }

    public Button getSubmitButton() {
        return submitButton;
    }

    public LinearLayout getPasswordLayout() {
        return passwordLayout;
    }

    public Button getForgotPasswordButton() {
        return forgotPasswordButton;
    }

    public CheckBox getRememberPasswordCheckBox() {
        return rememberPasswordCheckBox;
    }

    public EditText getPasswordField() {
        return passwordField;
    }

    public TextView getDateLabel() {
        return dateLabel;
    }

    public TextView getServerLabel() {
        return serverLabel;
    }

    public Button getNewUserButton() {
        return newUserButton;
    }

    public TextView getLongDurationLabel() {
        return longDurationLabel;
    }

    /**
     * Compares the whole window's root height with this screen's height. Example: a root of 1920
     * px and a screen of 1100 px give 820, which is above 100, so the result is true. Equal
     * heights give 0 and false.
     */
    public boolean isKeyboardShown() {
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        return heightDiff > 100; // if more than 100 pixels, its probably a keyboard...
    }
}
