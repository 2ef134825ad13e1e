/*
 * Pairs a ServiceComponents instance with an application controller and returns both unchanged
 * through the ServiceHost2 getters.
 */
package com.cisco.bce.service;

import com.cisco.bce.applicationController.ApplicationControllerApi;

@SuppressWarnings("WeakerAccess")
public class ServiceHolder implements ServiceHost2 {

    private ServiceComponents services;

    private ApplicationControllerApi controller;

    /**
     * No null check is made, so each getter returns exactly what was passed here, null included.
     */
    public ServiceHolder(ServiceComponents services, ApplicationControllerApi controller) {

        this.services = services;
        this.controller = controller;
    }

    @Override
    public ApplicationControllerApi getController() {

        return controller;
    }

    @Override
    public ServiceComponents getServices() {

        return services;
    }
}
