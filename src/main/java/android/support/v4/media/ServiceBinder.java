/*
 * Turns each browser client request into a task handed to the service handler's postOrRun. Only
 * connect checks its input on the calling thread, throwing before anything is queued. requestItem
 * drops an empty id or a null receiver without queuing anything.
 */
package android.support.v4.media;

import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

class ServiceBinder {

    final MediaBrowserServiceCompat service;

    ServiceBinder(final MediaBrowserServiceCompat service) {
        this.service = service;
    }

    public void onDisconnect(final ServiceCallbacks callbacks) {
        this.service.handler.postOrRun(new DisconnectTask(this, callbacks));
    }

    public void connect(final String s, final int n, final Bundle bundle, final ServiceCallbacks callbacks) {
        // A package/uid mismatch throws to the caller, and no ConnectTask is queued.
        if (!MediaBrowserServiceCompat.access$4000(this.service, s, n)) {
            throw new IllegalArgumentException("Package/uid mismatch: uid=" + n + " package=" + s);
        }
        this.service.handler.postOrRun(new ConnectTask(this, callbacks, s, bundle, n));
    }

    public void addSubscription(final String s, final Bundle bundle, final ServiceCallbacks callbacks) {
        this.service.handler.postOrRun(new AddSubscriptionTask(this, callbacks, s, bundle));
    }

    public void requestItem(final String s, final ResultReceiver resultReceiver) {
        if (!TextUtils.isEmpty(s) && resultReceiver != null) {
            this.service.handler.postOrRun(new ItemRequestTask(this, s, resultReceiver));
        }
    }

    public void onUnsubscribeAll(final ServiceCallbacks callbacks) {
        this.service.handler.postOrRun(new UnsubscribeAllTask(this, callbacks));
    }

    public void removeSubscription(final String s, final Bundle bundle, final ServiceCallbacks callbacks) {
        this.service.handler.postOrRun(new RemoveSubscriptionTask(this, callbacks, s, bundle));
    }
}
