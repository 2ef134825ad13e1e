/*
 * Turns mailbox-sync request broadcasts into navigator updates. Only extras carrying a Request
 * whose operation name starts with SYNC_IMAP_FOLDER_ are accepted. deliver then moves the
 * navigator's busy count, or clears the navigator through the facade for any other accepted
 * status.
 */
package com.cisco.bce.ui.facades;

import android.os.Bundle;

import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.RequestStatus;

/**
 * Hears the mailbox sync broadcasts on a single-pane landing screen: the navigator is busy while a
 * sync runs and its folder rows are reloaded when messages arrive or go.
 */
class SyncResultReceiver implements BundleListener {
    final SimpleLandingScreenFacade facade;

    SyncResultReceiver(SimpleLandingScreenFacade facade) {
        this.facade = facade;
    }

    /**
     * Null when extras are null or hold no Request under the Request class name.
     */
    private static RequestStatus statusOf(Bundle extras) {
        Request request = extras == null ? null : (Request) extras.getParcelable(Request.class.getName());
        return request == null ? null : request.getOperation();
    }

    @Override
    public boolean accepts(Bundle extras) {
        RequestStatus status = statusOf(extras);
        return status != null && status.name().startsWith("SYNC_IMAP_FOLDER_");
    }

    @Override
    public void deliver(Bundle extras) {
        if (!accepts(extras) || facade.navigator == null) {
            return;
        }
        // accepts has just passed, so statusOf is not null here and the switch cannot fail on a
        // null enum.
        switch (statusOf(extras)) {
            case SYNC_IMAP_FOLDER_START:
                // Each start adds one and each finish or error removes one, so the count balances
                // only when every start gets one of them.
                facade.navigator.adjustBusyCount(true);
                break;
            case SYNC_IMAP_FOLDER_FINISH:
            case SYNC_IMAP_FOLDER_ERROR:
                facade.navigator.adjustBusyCount(false);
                break;
            default:
                facade.clearNavigator();
                break;
        }
    }
}
