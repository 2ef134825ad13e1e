/*
 * Deferred busy-count change, posted by setBusyDelayed, that raises or lowers the controller's
 * counter when the handler runs it.
 */
package com.cisco.bce.ui;

class BusyCountTask implements Runnable {
    final NavigationController owner;
    final boolean visible;

    BusyCountTask(NavigationController controller, boolean visible) {
        this.owner = controller;
        this.visible = visible;
    }

    @Override
    public void run() {
        owner.adjustBusyCount(visible);
    }
}
