package com.cisco.bce.service;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.asyncRequests.SyncSentMessagesAsyncRequest;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.ReceiverConstants;

/**
 * Update notification progress and show toast when sync is complete.
 *
 */
@SuppressWarnings("FieldCanBeLocal")
class SyncProgressUpdater implements Runnable {

    /**
     * Service object, when called {@link SyncSentMessagesAsyncRequest request} needs to be updated.
     */
    final SimpleLoadManageService service;

    /**
     * Request that is being processed.
     */
    final SyncSentMessagesAsyncRequest request;

    /**
     * Progress value to use in notification.
     */
    final int progress;

    /**
     * Total number of pages known.
     */
    final int total;

    /**
     * Create a new update job for progress update of given service, request, and parameters.
     *
     * @param service  Service to inform about progression.
     * @param request  Request being processed.
     * @param progress Items processed so far.
     * @param total    Number of certain or expected total items.
     */
    SyncProgressUpdater(SimpleLoadManageService service, SyncSentMessagesAsyncRequest request, int progress, int total) {

        // Values are fixed when the job is created; each update needs a new instance.
        this.service = service;
        this.request = request;
        this.progress = progress;
        this.total = total;
    }

    /**
     * Update progress indicator reflected in notification. Remove when {@code progress} reaches {@code total}.
     */
    @Override
    public void run() {

        // Exits quietly when the account is gone or its sync was stopped, so late jobs do nothing.
        Account account = request.getAccount();

        // Still interested in sync progress?
        if (account == null || !SimpleLoadManageService.isLoading(account)) {
            return;
        }

        // Update UI.
        if (progress == total) {

            // Download completed
            service.onAccountUpdated(account, null);

            // Clear notification progress indicator.
            service.cancelNotification((int) account.getId() + 2000);

            // Notify listeners that sent messages were synchronized.
            Intent broadcastIntent = new Intent(Intent.ACTION_SEND);
            broadcastIntent.setData(ReceiverConstants.COMM_URI);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Create and add request object, with the outcome of the sync
            Request request = new Request();
            request.setOperation(RequestStatus.SYNC_SENT_MESSAGES);
            request.setRetries(this.request.getRequest().getRetries());
            request.setToken(this.request.getRequest().getToken());

            // Serialize the object and add it to bundle
            Bundle extras = new Bundle();
            extras.putParcelable(Request.class.getName(), request);
            broadcastIntent.putExtras(extras);
            LocalBroadcastManager.getInstance(service).sendBroadcast(broadcastIntent);
            if (request.getRetries() == 0) {
                Toast.makeText(service.getContext(), R.string.msg_recipients_updated, Toast.LENGTH_SHORT).show();
            }

        } else {

            // Download in progress
            String title = service.getString(R.string.template_loading, account.getLabel(), account.getUserName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // Create new native notification with structured progress indicator
                String subtitle = service.getString(R.string.template_percent, progress * 100 / total);
                service.postNotification((int) account.getId() + 2000, title, subtitle, total, progress, false, true,
                        false, null);

            } else {

                // Prepare notification with one-line message
                String message = service.getString(R.string.template_completed, progress * 100 / total);
                service.postNotification((int) account.getId() + 2000, title, message, total, progress, false, true, false, null);
            }
        }
    }
}
