/*
 * Declares the login landing screen's state as paired getters and setters over account, folder,
 * message, envelope parts, auth, request, service status, screen, transition, error and flags. It
 * adds saveState and restoreState for moving all of that through a Bundle, and toBundle for a flat
 * per-field copy. As a Listenable it lets observers hear of changes.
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

public interface LandingScreenLoginVo extends Listenable
{
    LandingScreenState getScreen();

    void restoreState(Bundle p0);

    void setAccount(Account p0);

    void setFolder(Folder p0);

    void setMessage(Message p0);

    void setEnvelopeContent(AndroidEnvelopeContent p0);

    void setEnvelopeCover(AndroidEnvelopeCover p0);

    void setAuth(Auth p0);

    void setRequest(Request p0);

    void setService(RequestStatus p0);

    void setScreen(LandingScreenState p0);

    void setTransition(Transition p0);

    void setError(String p0);

    void setStaleData(boolean p0);

    Account getAccount();

    void saveState(Bundle p0);

    void setRestored(boolean p0);

    Folder getFolder();

    void setNewConfigurationRequested(boolean p0);

    void setProgressShown(boolean p0);

    boolean isNewConfigurationRequested();

    Message getMessage();

    AndroidEnvelopeCover getEnvelopeCover();

    AndroidEnvelopeContent getEnvelopeContent();

    Request getRequest();

    Auth getAuth();

    boolean isProgressShown();

    String getError();

    Transition getTransition();

    RequestStatus getService();

    /**
     * In SimpleLandingScreenLoginVo this only notifies listeners; setters alone notify no one.
     */
    void reload();

    Bundle toBundle();
}
