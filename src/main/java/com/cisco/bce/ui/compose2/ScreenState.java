/*
 * Lists six screen states, from initial loading through login, error and the decrypted message.
 */
package com.cisco.bce.ui.compose2;

public enum ScreenState {
    INIT,
    LOADING_METADATA,
    LOGIN_SCREEN,
    ERROR_SCREEN,
    LOADING_ENVELOPE,
    DECRYPTED_MESSAGE_SCREEN
}
