/*
 * Builds argument bundles for the login screens from a copy of the caller's bundle, which is left
 * untouched. Values go in under fixed keys and under the class names of Account, Folder, Message,
 * Auth, Request and AndroidEnvelopeCover, so a screen reads each object by its class name. The
 * message variant carries the account, folder, message and a cover rebuilt from the message. The
 * manage variant carries only the folder, domain hash and login.
 */
package com.cisco.bce.applicationController;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;

/**
 * Arguments for the password screens opened from the landing screen: a synced message's login,
 * and the manage login. Both copy the given bundle and add what the login screens read.
 */
public class MessageBundleFactory {

    /**
     * The cover's references hold the stored envelope id (empty until the mail is fetched), its
     * signature the forgot-password link, and the request's cursor the envelope's uri.
     */
    public static Bundle createMessageArguments(Bundle bundle, Account account, Message message, String email,
            String attachment, String content, String linkGettingPassword) {
        Bundle arguments = new Bundle(bundle);
        // The message must have a folder. Its code, not an id, is stored as folderId.
        Folder folder = message.getFolder();
        arguments.putLong("accountId", account.getId());
        arguments.putLong("folderId", folder.getCode());
        arguments.putParcelable(Account.class.getName(), account);
        arguments.putSerializable(Folder.class.getName(), folder);
        arguments.putParcelable(Message.class.getName(), message);

        Auth auth = new Auth();
        // The given email, not the account's user name, becomes the login user name; the account's
        // user name goes into the request query instead.
        auth.setUsername(email);
        arguments.putParcelable(Auth.class.getName(), auth);

        Request request = new Request();
        request.setQuery(account.getUserName());
        request.setFolder(folder);
        request.setCursor(attachment);
        arguments.putParcelable(Request.class.getName(), request);

        AndroidEnvelopeCover cover = new AndroidEnvelopeCover();
        cover.setMessageId(message.getRfcMessageId());
        cover.setSubject(message.getSubject());
        cover.setSender(message.getSenderEmail());
        cover.setToRecipients(message.getRecipients());
        cover.setCcRecipients(message.getCcRecipients());
        cover.setBccRecipients(message.getBccRecipients());
        cover.setTimestamp(message.getSentTime());
        cover.setPriority(message.getPriority());
        cover.setReferences(content);
        cover.setSignature(linkGettingPassword);
        arguments.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
        return arguments;
    }

    public static Bundle createManageArguments(Bundle bundle, Folder folder, String email, String emailAddress,
            int domainHash) {
        Bundle arguments = new Bundle(bundle);
        // As in the message variant, the folder's code is stored under folderId, and a null folder
        // throws here.
        arguments.putLong("folderId", folder.getCode());
        arguments.putSerializable(Folder.class.getName(), folder);
        arguments.putInt("domainHash", domainHash);

        Auth auth = new Auth();
        auth.setUsername(emailAddress);
        arguments.putParcelable(Auth.class.getName(), auth);

        Request request = new Request();
        // Here email is the request query and emailAddress is the login user name; no cursor is
        // set on the request.
        request.setQuery(email);
        request.setFolder(folder);
        arguments.putParcelable(Request.class.getName(), request);
        return arguments;
    }
}
