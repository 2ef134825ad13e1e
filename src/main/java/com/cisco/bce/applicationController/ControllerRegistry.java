package com.cisco.bce.applicationController;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the encryption and storage controllers once for a context and indexes them by
 * ControllerType. Storage lives under the external cache dir in "/v2_0/storage", with an
 * alarm-based listener for kept files.
 */
public class ControllerRegistry implements ControllerProvider {

    private ApplicationControllerApi encryption;

    private ContentStorage storage;

    private Map controllers;

    public ControllerRegistry(Context context) {
        String basePath = context.getExternalCacheDir().getAbsolutePath() + "/v2_0/storage";
        controllers = new HashMap();
        encryption = new MailController();
        storage = new EncryptedStorage(basePath, new AlarmScheduler(context));

        registerControllers();
    }

    private void registerControllers() {
        controllers.put(ControllerType.ENCRYPTION, encryption);
        // Only ENCRYPTION and STORAGE are registered, so getController returns null for LOG and
        // MAIL.
        controllers.put(ControllerType.STORAGE, storage);
    }

    @Override
    public AppCallback getController(ControllerType controllerType) {
        return (AppCallback) controllers.get(controllerType);
    }
}
