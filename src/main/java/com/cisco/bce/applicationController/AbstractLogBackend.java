/*
 * Base class for log backends that adds a helper to shorten a message when memory is reported low
 * before the message is written.
 */
package com.cisco.bce.applicationController;

import com.cisco.bce.g.CommonMethods;

public abstract class AbstractLogBackend implements LogBackend {

    protected String truncateMessage(String message) {
        int initialHalfs = message.length();
        int finalLength = initialHalfs;
        // Halves the kept length while low memory is reported for four times that length. For
        // example, 1000 chars reported low at 4000 and 2000 but not at 1000 keeps 250. An empty
        // message skips the loop.
        while (finalLength > 0 && CommonMethods.isLowMemory(ApplicationContext.getInstance(), finalLength * 4)) {
            finalLength = finalLength / 2;
        }

        if (finalLength < initialHalfs) {            // truncating the message
            return new String(message.toCharArray(), 0, finalLength);
        }
        return message;
    }


}
