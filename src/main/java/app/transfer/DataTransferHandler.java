package app.transfer;

import com.cisco.bce.mime.MimeTypeException;
import com.cisco.bce.mime.MimeTypeHolder;

/**
 * Implemented by classes that provide data for a transfer.
 */
public interface DataTransferHandler {

    /**
     * Get the data in the specified flavor.
     *
     * @param flavor the requested flavor for the data
     * @return the data in the specified flavor
     * @exception MimeTypeException if the data cannot be provided
     * in the requested flavor
     */
    public Object getTransferData(MimeTypeHolder flavor)
            throws MimeTypeException;
}
