package com.cisco.bce.service;

import android.os.Binder;

/**
 * Defines binder to local {@link EncryptionService}.
 * <p/>
 * Client should call {@link #getService()} to access the service.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ServiceBinder extends Binder {

    /**
     * Local encryption service provided by this binder.
     */
    final EncryptionService service;

    /**
     * Create binder for given encryption service.
     *
     * @param service The service to bind.
     */
    public ServiceBinder(EncryptionService service) {

        // Holds a direct reference, so clients must run in the same process as the service.
        super();
        this.service = service;
    }

    /**
     * Return encryption service associated with this binder.
     *
     * @return Local service provided by this binder.
     */
    public EncryptionService getService() {

        // The same instance passed to the constructor; it is never replaced.
        return service;
    }
}
