/*
 * Callback contract for an IMAP sync run: errors with an extras bundle, per-account folder select
 * and deselect events, and completion.
 */
package com.cisco.bce.emailclient.imapsync;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;

public interface SyncCallback {

    void onError(Bundle errorExtra, Exception error);

    void onFolderSelected(Account account, Folder folder);

    void onFolderDeselected(Account account, Folder folder);

    void onDone();

}
