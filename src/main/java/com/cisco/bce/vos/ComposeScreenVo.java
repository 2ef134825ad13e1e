/*
 * Declares the contract for a compose screen's data model. It holds the message being composed,
 * along with its envelope content and cover, account, folder, request status, screen state and
 * transition, plus display text and flags. Through Listenable it lets listeners register for
 * change notifications, and its Bundle methods let the screen's state be saved and brought back.
 */
package com.cisco.bce.vos;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LandingScreenState;
import com.cisco.bce.ui.transitions.Transition;

/**
 * Screen data model holding a message together with its envelope, account and folder.
 */
public interface ComposeScreenVo extends Listenable {
    /**
     * Returns a Bundle that can later be passed to restoreState to bring this screen
     * back.
     */
    Bundle getState();
    void refresh();

    boolean isVisible();
    boolean isRestored();
    boolean isLoading();
    boolean isReady();

    /**
     * Pairs with restoreState, which takes a Bundle of the same kind, and with getState, which
     * returns one.
     */
    void saveState(Bundle state);
    void restoreState(Bundle state);
    void setFolder(Folder folder);
    void setMessage (Message message);
    void setContent(AndroidEnvelopeContent content);
    void setCover(AndroidEnvelopeCover cover);
    void setService(RequestStatus value);
    void setAccount(Account value);
    void setScreen(LandingScreenState value);
    void setTransition(Transition value);

    void setVisible(boolean isVisible);
    void setReadOnly(boolean isReadOnly);

    void setTitle(String value);
    void setSubtitle(String value);
    void setHint(String value);
    void setLoading(boolean value);

    Folder getFolder();
    Message getMessage();
    AndroidEnvelopeContent getContent();
    AndroidEnvelopeCover getCover();
    /**
     * Request and Auth are only read through this interface; no setter for either is declared.
     */
    Request getRequest();
    Account getAccount();
    LandingScreenState getScreen();
    Transition getTransition();

    String getTitle();
    String getSubtitle();
    String getHint();

    RequestStatus getService();

    void setSaveEnabled(boolean value);
    Auth getAuth();

}
