/*
 * Looks up an application controller by its type.
 */
package com.cisco.bce.applicationController;

public interface ControllerProvider {

    AppCallback getController(ControllerType type);
}
