package com.cisco.bce.activation;

import com.cisco.bce.mime.MimeTypeHolder;

/**
 * A data flavor describing the MIME type and representation of transferred data.
 */
public class AndroidActivationDataFlavor extends MimeTypeHolder {


    /**
     * Constructs a flavor from a MIME type and a human presentable name.
     *
     * @param mimeType the MimeType of the data
     * @param humanPresentableName the human presentable name
     */
    public AndroidActivationDataFlavor(String mimeType,
                                       String humanPresentableName) {
        // Adds no state of its own. The MIME type and name are handled entirely by MimeTypeHolder.
        super(mimeType, humanPresentableName);
    }


    /**
     * Constructs a flavor for the given representation class.
     *
     * @param representationClass the class being transferred
     */
    public AndroidActivationDataFlavor(Class representationClass) {
        // Only the representation class is given. Everything else is derived by MimeTypeHolder.
        super(representationClass);
    }
}
