/*
 * Carries a login failure onto the UI thread and shows a cannot-login dialog whose message depends
 * on the exception and on the connection direction.
 */
package com.cisco.bce.emailclient.util;

import android.content.Context;

import com.cisco.bce.R;

final class LoginErrorRunnable implements Runnable {
    final Throwable exception;

    final Throwable cause;

    final String connectionType;

    final Context context;

    /**
     * type must not be null, because run calls equalsIgnoreCase on it.
     */
    LoginErrorRunnable(Throwable exception, Throwable cause, String type, Context context) {
        this.exception = exception;
        this.cause = cause;
        this.connectionType = type;
        this.context = context;
    }

    @Override
    public void run() {
        // The wrapped cause takes precedence, so a MessagingException wrapping an
        // SSLHandshakeException is classified by the handshake exception.
        Throwable throwable = cause != null ? cause : exception;
        final int msgId;
        // Only "in", in any case, selects the incoming messages; every other value gets the
        // outgoing ones.
        if (connectionType.equalsIgnoreCase("in")) {
            msgId = MailAccountUtils.getIncomingErrorResId(throwable);
        } else {
            msgId = MailAccountUtils.getOutgoingErrorResId(throwable);
        }
        MailAccountUtils.showValidationError(context, R.string.cannot_login,
                msgId);
    }
}
