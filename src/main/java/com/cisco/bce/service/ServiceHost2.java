/*
 * Gives access to the application controller and the service components.
 */
package com.cisco.bce.service;

import com.cisco.bce.applicationController.ApplicationControllerApi;

public interface ServiceHost2 {

    ApplicationControllerApi getController();

    ServiceComponents getServices();
}
