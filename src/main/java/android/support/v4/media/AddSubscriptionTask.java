/*
 * Runnable that adds a subscription for a client: it looks up the caller's connection record by
 * its callbacks binder, then passes the parent id, that record and the options to the service.
 */
package android.support.v4.media;

import android.os.Bundle;
import android.util.Log;

class AddSubscriptionTask implements Runnable {

    final ServiceBinder outer;
    final ServiceCallbacks callbacks;
    final String parentId;
    final Bundle options;

    AddSubscriptionTask(final ServiceBinder outer, final ServiceCallbacks callbacks, final String parentId, final Bundle options) {
        this.outer = outer;
        this.callbacks = callbacks;
        this.parentId = parentId;
        this.options = options;
    }

    @Override
    public void run() {
        final ConnectionRecord connection = (ConnectionRecord)this.outer.service.connections.get(this.callbacks.asBinder());
        // A callbacks binder with no connection record gets only a warning, and nothing is
        // subscribed.
        if (connection == null) {
            Log.w("MediaBrowserServiceCompat", "addSubscription for callback that isn't registered id=" + this.parentId);
            return;
        }
        MediaBrowserServiceCompat.access$3800(this.outer.service, this.parentId, connection, this.options);
    }
}
