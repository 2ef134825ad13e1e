/*
 * Through call, hands the login screen to its login strategy's landing-screen step, and returns
 * true whenever that step returns without throwing.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginCallable extends BaseTask {

    final SimpleLandingScreenLogin login;

    LoginCallable(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    public Boolean authenticate() {
        this.login.loginStrategy.onLandingScreen(this.login);
        return true;
    }

    @Override
    public Object call() {
        final Object returnValue = this.authenticate();
        return returnValue;
    }
}
