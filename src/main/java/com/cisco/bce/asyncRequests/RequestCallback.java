/*
 * Callback interface for request lifecycle events: start, progress with a result Bundle and an
 * int, failure with the exception, and per-account folder sync start and end.
 */
package com.cisco.bce.asyncRequests;

import android.os.Bundle;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;

public interface RequestCallback {

	public void onStart();
	
	public void onProgress(Bundle resultData, int progress);
	
	public void onFailure(Bundle resultData, Exception e);

	public void onFolderSyncStart(Account account, Folder folder);

	public void onFolderSyncEnd(Account account, Folder folder);

}
