/*
 * Names the screen a landing pane can hold; FacadeUpdateTask always puts ACCOUNTS_SCREEN in the
 * left pane.
 */
package com.cisco.bce.ui.facades;

/**
 * What a pane of the landing screen shows.
 */
public enum FacadeScreen {
    ACCOUNTS_SCREEN,
    MESSAGES_SCREEN,
    LOGO_SCREEN,
    MANAGE_LOGIN_SCREEN,
    MESSAGE_LOGIN_SCREEN,
    PROGRESS_AFTER_LOGIN_SCREEN,
    MESSAGE_DECRYPTED_SCREEN,
    ERROR_SCREEN
}
