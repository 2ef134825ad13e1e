package com.cisco.bce.ui.facades;

import android.os.Bundle;

/**
 * What the manage screen's transitions ask of its facade.
 */
public interface ContentScreenFacade {
    /** Shows the sent-message list of the account and folder in the arguments. */
    void showProgress(Bundle args);

    /** Opens the settings, for the account in the arguments when there is one. */
    void showDecrypted(Bundle args);
}
