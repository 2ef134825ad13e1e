/*
 * Implements ScreenVo over one memento whose fields keep landing-screen names. The title is in
 * currentAlias, setLoading and isReady share staleData, the subtitle is in messagesQuery,
 * setSaveEnabled and isLoading share newConfigurationRequested, and setReadOnly and isEditable
 * share progressShown. Setters notify no one; listeners hear from refresh and restoreState.
 * setState puts the memento into a Bundle and restoreState reads it back, while getState builds a
 * per-field Bundle.
 */
package com.cisco.bce.vos;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LandingScreenState;
import com.cisco.bce.ui.transitions.Transition;

public class SimpleManageScreenVo extends BaseVo implements ScreenVo, Cloneable
{
    /**
     * restoreState replaces this instance outright, so values set before a restore are lost.
     */
    private SimpleManageScreenVo$Memento memento;

    public SimpleManageScreenVo()
    {
        this.memento = new SimpleManageScreenVo$Memento();
    }

    @Override
    public LandingScreenState getScreen()
    {
        return this.memento.screen;
    }

    @Override
    public void restoreState(final Bundle bundle)
    {
        // The key must match setState's. A Bundle without it leaves the state untouched and
        // notifies no one.
        final SimpleManageScreenVo$Memento m = (SimpleManageScreenVo$Memento) bundle.getParcelable(MarkerVo.class.getName());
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

        // accountId tracks the account's id, and is 0 for a null account.
        if (account != null)
            this.memento.accountId = account.getId();
        else this.memento.accountId = 0l;
    }

    @Override
    public void setFolder(final Folder folder)
    {
        this.memento.folder = folder;

        // folderId tracks the folder's code, and is 0 for a null folder.
        if (folder != null)
            this.memento.folderId = folder.getCode();
        else this.memento.folderId = 0l;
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
    public void setState(final Bundle bundle)
    {
        // Writes the memento into the given Bundle under the MarkerVo class name, the key
        // restoreState reads; SimpleLandingScreenVo uses the same key.
        bundle.putParcelable(MarkerVo.class.getName(), this.memento);
    }

    @Override
    public void setSubtitle(final String hint)
    {
        this.memento.messagesQuery = hint;
    }

    @Override
    public void setVisible(final boolean restored)
    {
        // Stored in restored, which isVisible returns.
        this.memento.restored = restored;
    }

    @Override
    public void setSaveEnabled(final boolean newConfigurationRequested)
    {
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
    public boolean isEditable()
    {
        return this.memento.progressShown;
    }

    @Override
    public Transition getTransition()
    {
        return this.memento.transition;
    }

    @Override
    public RequestStatus getService()
    {
        // No setter writes service here; it only changes when restoreState brings in a memento.
        return this.memento.service;
    }

    @Override
    public void refresh()
    {
        // Pushes the current state to listeners unchanged, passing this object.
        this.notifyObservers(this);
    }

    @Override
    public Bundle getState()
    {
        // Keys follow memento field names or value class names; "restored" comes from isVisible
        // and "progressShown" from isEditable. restoreState does not read this Bundle.
        final Bundle bundle = new Bundle();
        bundle.putLong("accountId", this.memento.accountId);
        bundle.putLong("folderId", this.memento.folderId);
        bundle.putSerializable(LandingScreenState.class.getName(), this.getScreen());
        bundle.putString("currentAlias", this.getTitle());
        bundle.putBoolean("staleData", this.isReady());
        bundle.putString("messagesQuery", this.getSubtitle());
        bundle.putBoolean("restored", this.isVisible());
        bundle.putParcelable(Account.class.getName(), this.getAccount());
        bundle.putSerializable(Folder.class.getName(), this.getFolder());
        bundle.putBoolean("newConfigurationRequested", this.isLoading());
        bundle.putBoolean("progressShown", this.isEditable());
        bundle.putParcelable(Transition.class.getName(), this.getTransition());
        bundle.putSerializable(RequestStatus.class.getName(), this.getService());
        return bundle;
    }

    @Override
    public boolean isVisible()
    {
        return this.memento.restored;
    }
}
