/*
 * Listener for sync bundles: each delivery refreshes the list's progress, then reads the Request
 * in the bundle and either shows a load error with the bundled exception or reloads the messages
 * when a message was added or deleted. Any other operation only refreshes progress.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;

import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.RequestStatus;

class SearchResultCallback implements BundleListener {
    final MessageListFragment searchFragment;

    SearchResultCallback(MessageListFragment instance) {
        searchFragment = instance;
    }

    @Override
    public boolean accepts(Bundle data) {
        return false;
    }

    @Override
    public void deliver(Bundle data) {
        searchFragment.updateProgress();
        // The host is cast to BaseBCEActivity and used only for the error display.
        BaseBCEActivity host = (BaseBCEActivity) searchFragment.getActivity();

        // The bundle must hold a Request under its class name; its operation picks the branch
        // below.
        Request request = (Request) data.get(Request.class.getName());
        RequestStatus operation = request.getOperation();
        switch (operation) {
            case SYNC_IMAP_FOLDER_ERROR:
                Exception exception = (Exception) data.getSerializable(Exception.class.getName());
                searchFragment.showLoadError(host, exception);
                break;
            case SYNC_IMAP_FOLDER_NEW_MESSAGE:
            case SYNC_IMAP_FOLDER_DELETE_MESSAGE:
                searchFragment.reloadMessages();
                break;
        }
    }
}
