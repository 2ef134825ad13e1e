/*
 * Transitions from the vo call these methods; the implementation shows one fragment at a time.
 */
package com.cisco.bce.ui.facades;

import android.os.Bundle;

import com.cisco.bce.vos.Listener;

/**
 * The screens of the envelope login screen: password, decrypted message and error. It listens to
 * the screen's vo and replays the transitions it carries.
 */
public interface LoginScreenFacade extends Listener {

    void showPasswordFragment(Bundle args);

    void showContentFragment(Bundle args);

    void showError(String message);

    void handleBackPressed();
}
