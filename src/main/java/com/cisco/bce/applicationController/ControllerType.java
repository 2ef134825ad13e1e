/*
 * Kinds of controller that a ControllerProvider can be asked for.
 */
package com.cisco.bce.applicationController;

public enum ControllerType {
    ENCRYPTION, LOG, MAIL, STORAGE
}
