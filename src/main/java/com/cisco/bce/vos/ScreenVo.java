/*
 * Declares the contract for a general screen's data model: account, folder, request status, screen
 * state, transition, display text, visibility, loading and editing flags. Unlike ComposeScreenVo
 * it carries no message or envelope, and it takes state through setState rather than saveState.
 */
package com.cisco.bce.vos;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LandingScreenState;
import com.cisco.bce.ui.transitions.Transition;

/**
 * Screen data model holding the current account and folder.
 */
public interface ScreenVo extends Listenable {
    Bundle getState();
    void refresh();

    boolean isVisible();
    /**
     * No setter of this name exists; setReadOnly is the only editing switch declared.
     */
    boolean isEditable();
    boolean isLoading();
    boolean isReady();

    void setState(Bundle state);
    void restoreState(Bundle state);
    void setFolder(Folder folder);
    void setAccount(Account account);
    void setScreen(LandingScreenState value);
    void setTransition(Transition value);

    void setVisible(boolean isVisible);
    void setReadOnly(boolean isReadOnly);

    void setTitle(String value);
    void setSubtitle(String value);
    void setLoading(boolean isLoading);

    Folder getFolder();
    Account getAccount();
    LandingScreenState getScreen();
    Transition getTransition();

    String getTitle();
    String getSubtitle();

    RequestStatus getService();

    void setSaveEnabled(boolean value);
}
