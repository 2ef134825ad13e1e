package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * Passes its arguments to sendEnvelope, or from the manage login to SimpleManageScreen; a StateSavedException passes through to the caller.
 */
class ShowMessageTask extends BaseTask {
    ShowMessageTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        // The manage login's OK opens the sent messages; a message login's OK opens the message.
        Bundle args = getArguments();
        if (args.getLong("folderId") == Folder.MANAGE.getCode()) {
            // The account goes on as the login's drop-down holds it: with its secure server and settings.
            Account account = args.getParcelable(Account.class.getName());
            SecureAccount secure = DatabaseManager.getDatabase().getContactDao().findByAccountAndServer(account.getId(),
                    ((Request) args.getParcelable(Request.class.getName())).getQuery());
            args.putParcelable(Account.class.getName(), new Account(account.getId(), account.getLabel(),
                    secure.getServer(), secure.getConfigPath(), secure.getId()));
            landingScreen.startIntent(landingScreen.createIntent(SimpleManageScreen.class).putExtras(args));
        } else {
            landingScreen.sendEnvelope(args);
        }
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
