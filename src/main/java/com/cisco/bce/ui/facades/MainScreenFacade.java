/*
 * Transitions receive this facade and make one call per change; as a Listener it also receives the
 * screen's vo changes.
 */
package com.cisco.bce.ui.facades;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.vos.Listener;

/**
 * What the landing screen's transitions ask of its facade: each call fills one pane, or on a
 * single pane opens the screen that shows it.
 */
public interface MainScreenFacade extends Listener {
    /**
     * Methods that take a Bundle read their selection from it, as LandingScreenListener passes
     * account and folder picks to showPasswordScreen and showContent.
     */
    void showPasswordScreen(Bundle bundle);

    void showMessage(Account account, Folder folder, Message message);

    void showFragment(ScreenId screen);

    void showErrorMessage(String message);

    void clearScreens();

    void showContent(Bundle bundle);

    void refreshScreen();

    void showFolder(Bundle bundle);

    void showAccount(Bundle bundle);

    void showSettings(Bundle bundle);

    /** Back from the screen: closes the right pane, else the screen. */
    void onComplete();
}
