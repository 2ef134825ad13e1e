package com.cisco.bce.applicationController;

import java.io.File;
import java.io.Serializable;

/**
 * Callbacks the storage uses to report stored values and kept files together with their expiry
 * times.
 */
public interface StorageListener {
    void onValueStored(ContentStorage storage, String uri, Serializable value, long exp, boolean wipable);

    void onFileKept(ContentStorage storage, File file, long endTime);
}
