/*
 * Backs the login landing screen with a single memento object: each setter writes one memento
 * field, each getter reads one, and no setter notifies anyone. Observers registered through BaseVo
 * hear only from reload and from restoreState, and both pass this object as the data. saveState
 * puts the memento into a Bundle as one Parcelable and restoreState takes it back, while toBundle
 * spreads the fields under separate keys.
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

public class SimpleLandingScreenLoginVo extends BaseVo implements LandingScreenLoginVo, Cloneable
{
    /**
     * restoreState replaces this object wholesale. All state reads and writes go through this
     * field, so nothing set before a restore survives it.
     */
    private SimpleLandingScreenLoginVo$Memento memento;

    public SimpleLandingScreenLoginVo()
    {
        this.memento = new SimpleLandingScreenLoginVo$Memento();
    }

    @Override
    public LandingScreenState getScreen()
    {
        return this.memento.screen;
    }

    @Override
    public void restoreState(final Bundle bundle)
    {
        // Reads the entry saveState wrote under the LoginScreenMemento class name; the cast needs
        // a SimpleLandingScreenLoginVo$Memento there. A Bundle without the entry leaves state as
        // it was and notifies no one.
        final SimpleLandingScreenLoginVo$Memento m = (SimpleLandingScreenLoginVo$Memento) bundle.getParcelable(LoginScreenMemento.class.getName());
        if (m != null)
        {
            this.memento = m;
            this.notifyObservers(this);
        }
    }

    @Override
    public void setAccount(final Account account)
    {
        this.memento.account = account;

        // Keeps accountId in step with the account so it survives as a plain long; a null account
        // resets it to 0.
        if (account != null)
            this.memento.accountId = account.getId();
        else this.memento.accountId = 0l;
    }

    @Override
    public void setFolder(final Folder folder)
    {
        this.memento.folder = folder;

        // folderId takes the folder's code rather than an id; a null folder resets it to 0.
        if (folder != null)
            this.memento.folderId = folder.getCode();
        else this.memento.folderId = 0l;
    }

    @Override
    public void setMessage(final Message message)
    {
        this.memento.message = message;
    }

    @Override
    public void setEnvelopeContent(final AndroidEnvelopeContent envelopeContent)
    {
        this.memento.envelopeContent = envelopeContent;
    }

    @Override
    public void setEnvelopeCover(final AndroidEnvelopeCover envelopeCover)
    {
        this.memento.envelopeCover = envelopeCover;
    }

    @Override
    public void setAuth(final Auth auth)
    {
        this.memento.auth = auth;
    }

    @Override
    public void setRequest(final Request request)
    {
        this.memento.request = request;
    }

    @Override
    public void setService(final RequestStatus service)
    {
        this.memento.service = service;
    }

    /**
     * Like the other setters, this changes only the memento; call reload for listeners to see the
     * new screen.
     */
    @Override
    public void setScreen(final LandingScreenState screen)
    {
        this.memento.screen = screen;
    }

    @Override
    public void setTransition(final Transition transition)
    {
        this.memento.transition = transition;
    }

    @Override
    public void setError(final String error)
    {
        this.memento.error = error;
    }

    @Override
    public void setStaleData(final boolean staleData)
    {
        this.memento.staleData = staleData;
    }

    @Override
    public Account getAccount()
    {
        return this.memento.account;
    }

    @Override
    public void saveState(final Bundle bundle)
    {
        // Stores the memento under the key restoreState looks up. The separate keys written by
        // toBundle cannot be restored this way.
        bundle.putParcelable(LoginScreenMemento.class.getName(), this.memento);
    }

    @Override
    public void setRestored(final boolean restored)
    {
        // Nothing in this class reads restored except isRestored and toBundle.
        this.memento.restored = restored;
    }

    @Override
    public Folder getFolder()
    {
        return this.memento.folder;
    }

    @Override
    public void setNewConfigurationRequested(final boolean newConfigurationRequested)
    {
        this.memento.newConfigurationRequested = newConfigurationRequested;
    }

    @Override
    public void setProgressShown(final boolean progressShown)
    {
        this.memento.progressShown = progressShown;
    }

    @Override
    public boolean isNewConfigurationRequested()
    {
        return this.memento.newConfigurationRequested;
    }

    @Override
    public Message getMessage()
    {
        return this.memento.message;
    }

    @Override
    public AndroidEnvelopeCover getEnvelopeCover()
    {
        return this.memento.envelopeCover;
    }

    @Override
    public AndroidEnvelopeContent getEnvelopeContent()
    {
        return this.memento.envelopeContent;
    }

    @Override
    public Request getRequest()
    {
        return this.memento.request;
    }

    @Override
    public Auth getAuth()
    {
        return this.memento.auth;
    }

    @Override
    public boolean isProgressShown()
    {
        return this.memento.progressShown;
    }

    @Override
    public String getError()
    {
        return this.memento.error;
    }

    @Override
    public Transition getTransition()
    {
        return this.memento.transition;
    }

    @Override
    public RequestStatus getService()
    {
        return this.memento.service;
    }

    @Override
    public void reload()
    {
        // Pushes the current state to listeners without changing it, for example after a batch of
        // setter calls.
        this.notifyObservers(this);
    }

    @Override
    public Bundle toBundle()
    {
        // Copies each field under its own key: field names for primitives and strings, class names
        // for object values. The result is a fresh Bundle with no LoginScreenMemento entry, so
        // restoreState ignores it.
        final Bundle bundle = new Bundle();
        bundle.putLong("accountId", this.memento.accountId);
        bundle.putLong("folderId", this.memento.folderId);
        bundle.putSerializable(LandingScreenState.class.getName(), this.getScreen());
        bundle.putString("currentAlias", this.getCurrentAlias());
        bundle.putBoolean("staleData", this.isStaleData());
        bundle.putBoolean("restored", this.isRestored());
        bundle.putParcelable(Account.class.getName(), this.getAccount());
        bundle.putSerializable(Folder.class.getName(), this.getFolder());
        bundle.putBoolean("newConfigurationRequested", this.isNewConfigurationRequested());
        bundle.putParcelable(Message.class.getName(), this.getMessage());
        bundle.putParcelable(AndroidEnvelopeCover.class.getName(), this.getEnvelopeCover());
        bundle.putParcelable(AndroidEnvelopeContent.class.getName(), this.getEnvelopeContent());
        bundle.putParcelable(Request.class.getName(), this.getRequest());
        bundle.putParcelable(Auth.class.getName(), this.getAuth());
        bundle.putBoolean("progressShown", this.isProgressShown());
        bundle.putString("error", this.getError());
        bundle.putParcelable(Transition.class.getName(), this.getTransition());
        bundle.putSerializable(RequestStatus.class.getName(), this.getService());
        return bundle;
    }

    /**
     * No setter exists for the alias; it only changes when restoreState brings in a memento that
     * carries one.
     */
    public String getCurrentAlias()
    {
        return this.memento.currentAlias;
    }

    public boolean isStaleData()
    {
        return this.memento.staleData;
    }

    public boolean isRestored()
    {
        return this.memento.restored;
    }
}
