package com.norsarix.stream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Filtered stream which enforces a maximum size that can be read. 
 */
public class LimitedInputStream extends InputStream {
    private static final Logger log = Logger.getLogger(LimitedInputStream.class);

    
    private InputStream stream;
    /**
     * A negative limit disables the check entirely.
     */
    private long limit;
    private long count;


   /**
     * Construct a wrapper which only reads a subset of the stream.
     * <p>
     * The remainder of the original stream can be read after this instance 
     * has been used. No attempt is made to perform a 'skip' to the unread
     * parts of the stream.
     * @param stream the original stream
     * @param limit The maximimum number of bytes which can be read from
     * the stream through this wrapping class.
     */
    public LimitedInputStream(InputStream stream, long limit) {
        super();
        this.stream = stream;
        this.limit = limit;
        this.count = 0;
    }

    /**
     * Reads a single byte from the wrapped stream
     * @return the byte read or -1 if the end of the stream has been reached
     * @see #limit
     * @see #count
     * @throws IOException
     */
    @Override
    public int read()
               throws IOException {
        // Single-byte reads are not pre-capped, so the read that crosses the limit consumes the
        // byte before throwing.
        int result = stream.read();

        if (result == -1) {
            log.debug("Bytes read " + count + " for max " + limit);
        } else {
            ++count;
            // Throws once count exceeds limit, so exactly limit bytes may be read without error.
            if (0 <= limit && limit < count) {
                throw new LimitExceededException(this, "Maximum limit " + 
                   limit + " reached");
            }
        }
        return result;
    }
    
    @Override
    public int read(byte[] buffer)
               throws IOException {
        return read(buffer, 0, buffer.length);
    }
    
    /**
     * Reads a set of bytes but no more than <code>limit</code>
     * @return the number of bytes read or -1 if the end of the stream has
     * been reached
     * @see #limit
     * @see #count
     * @throws IOException
     */
    @Override
    public int read(byte[] buffer, int offset, int length) 
               throws IOException {
        // With no limit the requested length is passed through unchanged.
        if (limit < 0) {
            length = length;
        } else if (limit == count) {
            // At the limit one byte is still requested so that a further byte raises
            // LimitExceededException, while end of stream returns -1 normally.
            length = 1;
        } else  {
            // Caps the request to the bytes remaining, e.g. limit 100 and count 95 allows at most
            // 5.
            length = (int) Math.min(length, limit - count);
        }
        
        int result = stream.read(buffer, offset, length);

        if (result == -1) {
            log.debug("Bytes read " + count + " for max " + limit);
        } else {
            count += result;
            // Only reached after a read at the limit returns data, since the cap above otherwise
            // keeps count within limit.
            if (0 <= limit && limit < count) {
                throw new LimitExceededException(this, "Maximum limit " + 
                   limit + " reached");
            }
        }
        return result;
    }

}
