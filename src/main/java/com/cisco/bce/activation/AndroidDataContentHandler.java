package com.cisco.bce.activation;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;

import com.cisco.bce.mime.MimeTypeException;
import com.cisco.bce.mime.MimeTypeHolder;

/**
 * The AndroidDataContentHandler interface is implemented by
 * data handlers for particular content types.
 */

public interface AndroidDataContentHandler {
    /**
     * Return the array of MimeTypeHolder objects that can be handled
     * by this handler.
     *
     * @return The array of supported flavors.
     */
    public MimeTypeHolder[] getTransferDataFlavors();
    /**
     * Return the Transfer Data of the specified MimeType from the passed in
     * DataSource.
     *
     * @param df The flavor describing the target data type.
     * @param ds The DataSource providing access to the data.
     * @return The result object of the specified flavor.
     */
    public Object getTransferData(MimeTypeHolder df, DataSource ds)
            throws MimeTypeException, IOException;

    /**
     * Return the content.
     */
    public Object getContent(DataSource ds) throws IOException;

    /**
     * Write the object to the output stream, using the specified MIME
     * type.
     */
    public void writeTo(Object obj, String mimeType, OutputStream os)
            throws IOException;
}
