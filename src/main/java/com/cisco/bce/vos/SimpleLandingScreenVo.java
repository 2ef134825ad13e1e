/*
 * Implements ComposeScreenVo on top of one memento whose field names differ from the interface's.
 * Setters and getters map onto fields such as currentAlias, staleData, messagesQuery, error,
 * restored and progressShown, so follow the memento field, not the method name, to see which
 * getter returns a setter's value. Setters notify no one; listeners hear from refresh and
 * restoreState, and both pass this object. saveState and restoreState move the memento through a
 * Bundle as one Parcelable, while getState builds a per-field Bundle.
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

public class SimpleLandingScreenVo extends BaseVo implements ComposeScreenVo, Cloneable
{
    /**
     * All reads and writes go through this field; restoreState swaps in a new instance and
     * discards earlier setter values.
     */
    private SimpleLandingScreenVo$Memento memento;

    public SimpleLandingScreenVo()
    {
        this.memento = new SimpleLandingScreenVo$Memento();
    }

    @Override
    public LandingScreenState getScreen()
    {
        return this.memento.screen;
    }

    @Override
    public void restoreState(final Bundle bundle)
    {
        // The cast needs an entry written by this class's saveState under the MarkerVo class name;
        // SimpleManageScreenVo saves under the same key. Without the entry nothing changes and no
        // one is notified.
        final SimpleLandingScreenVo$Memento m = (SimpleLandingScreenVo$Memento) bundle.getParcelable(MarkerVo.class.getName());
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

        // accountId follows the account's id, and is 0 when the account is null.
        if (account != null)
            this.memento.accountId = account.getId();
        else this.memento.accountId = 0l;
    }

    @Override
    public void setFolder(final Folder folder)
    {
        this.memento.folder = folder;

        // folderId follows the folder's code, and is 0 when the folder is null.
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
    public void setContent(final AndroidEnvelopeContent content)
    {
        this.memento.envelopeContent = content;
    }

    @Override
    public void setCover(final AndroidEnvelopeCover cover)
    {
        this.memento.envelopeCover = cover;
    }

    @Override
    public void setService(final RequestStatus service)
    {
        this.memento.service = service;
    }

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
    public void setTitle(final String title)
    {
        this.memento.currentAlias = title;
    }

    /**
     * Writes staleData, which isReady returns; isLoading reads newConfigurationRequested instead.
     */
    @Override
    public void setLoading(final boolean loading)
    {
        this.memento.staleData = loading;
    }

    @Override
    public String getTitle()
    {
        return this.memento.currentAlias;
    }

    @Override
    public void saveState(final Bundle bundle)
    {
        // Stores the memento under the MarkerVo class name, the key restoreState reads.
        bundle.putParcelable(MarkerVo.class.getName(), this.memento);
    }

    @Override
    public void setHint(final String hint)
    {
        // Writes messagesQuery, which getSubtitle returns; getHint reads error, the field
        // setSubtitle writes.
        this.memento.messagesQuery = hint;
    }

    @Override
    public void setVisible(final boolean restored)
    {
        // Writes restored, which isRestored reads back; isVisible reads progressShown, which
        // setReadOnly writes.
        this.memento.restored = restored;
    }

    @Override
    public void setSubtitle(final String error)
    {
        this.memento.error = error;
    }

    @Override
    public void setSaveEnabled(final boolean newConfigurationRequested)
    {
        // Writes newConfigurationRequested, which isLoading returns.
        this.memento.newConfigurationRequested = newConfigurationRequested;
    }

    @Override
    public boolean isReady()
    {
        return this.memento.staleData;
    }

    @Override
    public String getSubtitle()
    {
        return this.memento.messagesQuery;
    }

    @Override
    public void setReadOnly(final boolean progressShown)
    {
        this.memento.progressShown = progressShown;
    }

    @Override
    public Account getAccount()
    {
        return this.memento.account;
    }

    @Override
    public Folder getFolder()
    {
        return this.memento.folder;
    }

    @Override
    public boolean isLoading()
    {
        return this.memento.newConfigurationRequested;
    }

    @Override
    public Message getMessage()
    {
        return this.memento.message;
    }

    @Override
    public AndroidEnvelopeCover getCover()
    {
        return this.memento.envelopeCover;
    }

    @Override
    public AndroidEnvelopeContent getContent()
    {
        return this.memento.envelopeContent;
    }

    /**
     * No setter here changes request or auth; they only come in through restoreState.
     */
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
    public boolean isVisible()
    {
        return this.memento.progressShown;
    }

    @Override
    public String getHint()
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
    public void refresh()
    {
        // Pushes the current state to listeners without changing it.
        this.notifyObservers(this);
    }

    @Override
    public Bundle getState()
    {
        // Each key is the memento field name or the value's class name, whichever accessor
        // supplies the value. restoreState does not read this Bundle.
        final Bundle bundle = new Bundle();
        bundle.putLong("accountId", this.memento.accountId);
        bundle.putLong("folderId", this.memento.folderId);
        bundle.putSerializable(LandingScreenState.class.getName(), this.getScreen());
        bundle.putString("currentAlias", this.getTitle());
        bundle.putBoolean("staleData", this.isReady());
        bundle.putString("messagesQuery", this.getSubtitle());
        bundle.putBoolean("restored", this.isRestored());
        bundle.putParcelable(Account.class.getName(), this.getAccount());
        bundle.putSerializable(Folder.class.getName(), this.getFolder());
        bundle.putBoolean("newConfigurationRequested", this.isLoading());
        bundle.putParcelable(Message.class.getName(), this.getMessage());
        bundle.putParcelable(AndroidEnvelopeCover.class.getName(), this.getCover());
        bundle.putParcelable(AndroidEnvelopeContent.class.getName(), this.getContent());
        bundle.putParcelable(Request.class.getName(), this.getRequest());
        bundle.putParcelable(Auth.class.getName(), this.getAuth());
        bundle.putBoolean("progressShown", this.isVisible());
        bundle.putString("error", this.getHint());
        bundle.putParcelable(Transition.class.getName(), this.getTransition());
        bundle.putSerializable(RequestStatus.class.getName(), this.getService());
        return bundle;
    }

    /**
     * The only reader of restored in this class besides getState.
     */
    public boolean isRestored()
    {
        return this.memento.restored;
    }
}
