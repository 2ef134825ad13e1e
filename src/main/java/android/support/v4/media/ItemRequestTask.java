/*
 * Runnable that passes an item id and its result receiver to the service;
 * ServiceBinder.requestItem queues it through the service handler.
 */
package android.support.v4.media;

import android.support.v4.os.ResultReceiver;

class ItemRequestTask implements Runnable {

    final ServiceBinder outer;
    final String itemId;
    final ResultReceiver receiver;

    ItemRequestTask(final ServiceBinder outer, final String itemId, final ResultReceiver receiver) {
        this.outer = outer;
        this.itemId = itemId;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        MediaBrowserServiceCompat.access$3900(this.outer.service, this.itemId, this.receiver);
    }
}
