/*
 * Holds the login screen's widgets, all found once by id in the constructor from the given root
 * view. Getters expose them to the caller, which wires up the behaviour. The helpers scroll the
 * scroll view to a child, toggle the progress bar, register layout listeners and guess whether the
 * soft keyboard is open by comparing the root view's height with the window's.
 */
package com.cisco.bce.fragment.view;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.bce.R;

public class LoginView {
	private View root;
	private ScrollView scrollView;
	private LinearLayout loginWrapper;
	private LinearLayout passwordWrapper;
	private TextView loginField;
	private Spinner loginSpinner;
	private TextView passwordField;
	private CheckBox rememberCheckbox;
	private Button submitButton;
	private Button forgotButton;
	private ProgressBar progressBar;	

	
	/**
	 * Every widget is looked up from rootView, so it must be inflated from a layout that has these
	 * ids.
	 */
	public LoginView(View rootView){
		super();
		root = rootView;
		scrollView = (ScrollView)rootView.findViewById(R.id.scroll);
		loginWrapper = (LinearLayout)rootView.findViewById(R.id.loginWrapper);
		passwordWrapper = (LinearLayout)rootView.findViewById(R.id.passwordWrapper);
		loginField = (TextView)rootView.findViewById(R.id.loginField);
		loginSpinner = (Spinner)rootView.findViewById(R.id.loginSpinner);
		passwordField = (TextView)rootView.findViewById(R.id.passwordField);
		// The password field's typeface is set explicitly to Typeface.DEFAULT.
		passwordField.setTypeface(Typeface.DEFAULT);
		rememberCheckbox = (CheckBox)rootView.findViewById(R.id.rememberPasswordCheckbox);
		submitButton = (Button)rootView.findViewById(R.id.submitButton);
		forgotButton = (Button)rootView.findViewById(R.id.forgotPasswordButton);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
	}

	public TextView getLoginField() {
		return loginField;
	}
	
	/**
	 * Scrolls so v's top meets the scroll view's top. It adds getTop of v and of each ancestor
	 * until the scroll view is reached. For example, a view 20 px into a wrapper that sits 300 px
	 * down scrolls to 320.
	 */
	public void scrollToView(View v){
        // Returns without scrolling for null or for a view whose id is not found inside the scroll
        // view.
        if(v == null || scrollView.findViewById(v.getId()) == null){
        	return;
        }
        else {
	        int p = v.getTop();
	        ViewParent vp = v.getParent();
	        while (vp != scrollView) {
	        	View parent = (View) v.getParent();
	            p += parent.getTop();
	            vp = parent.getParent();
	            v = parent;
	        }
	        scrollView.scrollTo(0,p);
        }	
	}
	
	public void addLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener){
		// Registered on the root's tree observer and never removed by this class.
		root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}
	
	public void setProgressVisible(boolean isVisible){
		if(isVisible){
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
			// shift.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public Spinner getLoginSpinner(){
		return loginSpinner;
	}
	
	public TextView getPasswordField(){
		return passwordField;
	}
	
	public CheckBox getRememberCheckbox(){
		return rememberCheckbox;
	}
	
	public Button getSubmitButton(){
		return submitButton;
	}
	
	public Button getForgotButton(){
		return forgotButton;
	}

	public boolean isKeyboardVisible() {
		// Height of the window's root view minus this screen's root. For example, 1920 against
		// 1100 gives 820, which counts as visible.
		int heightDiff = root.getRootView().getHeight() - root.getHeight();	
		if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
			return true;
		}
		else {
			return false;
		}		
	}

}
