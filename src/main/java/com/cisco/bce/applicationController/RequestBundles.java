/*
 * Builds Android Bundles that carry request parcels, each stored under its class name as key.
 * Every builder puts in a Request and an Auth. The message builder also adds an envelope cover and
 * the account, folder and message themselves. The first two builders add into the caller's bundle,
 * or a new one when given null. The page builder always starts from a new bundle.
 */
package com.cisco.bce.applicationController;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.RetrieveMessages;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;

public class RequestBundles {
	
	public static Bundle buildMessageBundle(Bundle result, Account account, Message message,
			String sortKey, String key, String to, String token) {
		
		// A null bundle means start fresh; otherwise entries are added to the given bundle and
		// replace any held under the same keys.
		if(result == null){
			result = new Bundle();
		}
		
		ExtrasBundle intentBundle = new ExtrasBundle(result);
		intentBundle.setMessageDbId(message.getId());
		Request request = new Request();
		request.setOperation(RequestStatus.RETRIEVE_META_DATA);
		request.setPath(account.getConfigPath());
		request.setCursor(key);
		request.setFolder(message.getFolder());
		request.setQuery(account.getUserName());
		request.setFilter(token);
		// INBOX messages take the caller's sort key; messages in any other folder use the
		// recipients text instead.
		if(message.getFolder() == Folder.INBOX){
			request.setSortKey(sortKey);
		}
		else{
			request.setSortKey(message.getRecipientsText());
		}
		Auth auth = new Auth();
		auth.setUsername(account.getLabel());
		
		// The cover is read from the bundle passed in, so the fields set below overwrite any
		// values it already held.
		AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(result);
		// As with the sort key, the folder decides the sender: INBOX uses the message's sender
		// email, and any other folder uses the account label.
		if(message.getFolder() == Folder.INBOX){
			cover.setSender(message.getSenderEmail());
		}
		else{
			cover.setSender(account.getLabel());
		}
		cover.setMessageId(message.getRfcMessageId());
		cover.setReferences(to);
		cover.setSubject(message.getSubject());
		cover.setToRecipients(message.getRecipients());
		cover.setCcRecipients(message.getCcRecipients());
		cover.setBccRecipients(message.getBccRecipients());
		cover.setPriority(message.getPriority());
		cover.setReceiptRequested(message.isRead());
		cover.setFlagged(message.isEncrypted());
		cover.setTimestamp(message.getSentTime());
		cover.setThreadTopic(account.getUserName());
		cover.setSignature(token);
		
		// Keys are class names, so a bundle holds one parcel of each type, and a second call on
		// the same bundle replaces the first.
		result.putParcelable(Auth.class.getName(), auth);
		result.putParcelable(Request.class.getName(), request);
		result.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
		result.putParcelable(Account.class.getName(), account);
		result.putSerializable(Folder.class.getName(), message.getFolder());
		result.putParcelable(Message.class.getName(), message);
		
		return result;
	}
	
	public static Bundle buildFolderBundle(Bundle result, Folder folder, String sortKey,
			String userName, String from) {
		if(result == null){
			result = new Bundle();
		}
		Request request = new Request();
		request.setFolder(folder);
		request.setSortKey(sortKey);
		request.setHost(from);
		Auth auth = new Auth();
		auth.setUsername(userName);
		result.putParcelable(Auth.class.getName(), auth);
		result.putParcelable(Request.class.getName(), request);
		return result;
	}
	
	/**
	 * The paging window goes into a separate RetrieveMessages parcel rather than onto the Request.
	 * For example, offset 40 and limit 20 are stored there as given.
	 */
	public static Bundle buildSyncPageBundle(String userName, int offset, int limit,
			String from, String criteria) {
		Bundle bundle = new Bundle();
		Request request = new Request();
		request.setOperation(RequestStatus.SYNC_PAGE);
		request.setHost(from);
		request.setQuery(criteria);
		RetrieveMessages region = new RetrieveMessages();
		region.setOffset(offset);
		region.setLimit(limit);
		Auth auth = new Auth();
		auth.setUsername(userName);
		bundle.putParcelable(Auth.class.getName(), auth);
		bundle.putParcelable(Request.class.getName(), request);
		bundle.putParcelable(RetrieveMessages.class.getName(), region);
		return bundle;
	}
}
