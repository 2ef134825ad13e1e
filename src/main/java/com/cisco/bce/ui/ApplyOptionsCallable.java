/*
 * Refreshes the login screen's content fragment from the task arguments through compute and
 * returns null, while ApplyOptionsTask does the same through run.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyOptionsCallable extends BaseTask {

    final SimpleLandingScreenLogin login;

    ApplyOptionsCallable(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public Object compute() {
    	this.login.refreshContentFragment(this.getArguments());
        
        return null;
    }
}
