/*
 * Passes the task arguments to the landing screen's prepareAccountFromMessage inside compute and
 * returns null.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowLandingFunction extends BaseTask {

    final SimpleLandingScreen screen;

    ShowLandingFunction(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        Bundle args = this.getArguments();
    
         this.screen.prepareAccountFromMessage(args);

         return null;
    }
}
