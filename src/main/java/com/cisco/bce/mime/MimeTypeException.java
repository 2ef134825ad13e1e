package com.cisco.bce.mime;

/**
 * Exception carrying the mime type holder that caused it.
 */
public class MimeTypeException extends Exception {

    /**
     * Constructs a MimeTypeException with a detail message.
     *
     * @param dataFlavor The flavor which has caused the exception
     */
    public MimeTypeException(MimeTypeHolder dataFlavor) {
        // The message uses the holder's default toString, not its mime type text.
        super("flavor = " + dataFlavor);
    }

}
