package com.cisco.bce.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.ReceiverConstants;

/**
 * Packs request status and additional data in bundle and sends it as local broadcast intent.
 *
 */
class StatusBroadcaster implements Runnable {

    /**
     * Instance of object used as context for broadcast operation.
     */
    final LoadImapFolderService service;

    /**
     * State of operation to report to listener.
     */
    final RequestStatus status;

    /**
     * Additional data to report to listener.
     */
    final Bundle extras;

    /**
     * @param service Instance of object used as context for broadcast operation.
     * @param status  State of operation to report to listener.
     * @param extras  Additional data to report to listener.
     */
    StatusBroadcaster(LoadImapFolderService service, RequestStatus status, Bundle extras) {

        // Extras are mutated in run(), so the caller's bundle gains the Request entry.
        this.service = service;
        this.status = status;
        this.extras = extras;
    }

    /**
     * Creates intent and puts a {@code Request} carrying the status into the additional data bundle,
     * then sends it as local broadcast for {@code ReceiverConstants.COMM_URI}.
     */
    @Override
    public void run() {

        // Create and send a broadcast intent
        Intent broadcastIntent = new Intent(Intent.ACTION_SEND);
        // Receivers filter on this URI and category; changing either stops delivery.
        broadcastIntent.setData(ReceiverConstants.COMM_URI);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Create and add request object
        Request request = new Request();
        // Only the status is set; other Request fields stay at their defaults.
        request.setOperation(status);

        // Serialize the object and add it to bundle
        extras.putParcelable(Request.class.getName(), request);
        // The Request is keyed by its class name, the same key ResponseHandler reads.
        broadcastIntent.putExtras(extras);
        // Local broadcast keeps the intent inside this process.
        LocalBroadcastManager.getInstance(service).sendBroadcast(broadcastIntent);
    }
}
