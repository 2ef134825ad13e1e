/*
 * Lists the five stages of composing a message, from writing it to a created envelope.
 */
package com.cisco.bce.ui.compose2;

public enum ComposeStep {
    COMPOSE_MESSAGE,
    MESSAGE_SETTINGS,
    AUTHENTICATE,
    CREATING_ENVELOPE,
    ENVELOPE_CREATED
}
