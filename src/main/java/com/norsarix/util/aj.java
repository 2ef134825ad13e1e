/*
 * Deflates byte arrays at best compression and inflates them back, logging through log4j. compress
 * writes through either JCraft's ZOutputStream or java.util.zip's DeflaterOutputStream, chosen by
 * the static useJCraft flag, which starts false. decompress always uses java.util.zip and returns
 * null on malformed or truncated data instead of throwing.
 */
package com.norsarix.util;

import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import org.apache.log4j.Logger;


public class aj {
    static Class loggerClass;
    /**
     * The logger is keyed by this class, which is loaded through loadClass and cached in
     * loggerClass.
     */
    private static final Logger log =
            Logger.getLogger(loggerClass == null ?
                    (loggerClass = loadClass("com.norsarix.util.aj")) :
                    loggerClass);

    private static boolean useJCraft = false;

    public static byte[] compress(byte[] xml) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if (useJCraft) {
                log.debug("Using JCraft compression");
                ZOutputStream dos = new ZOutputStream(bos,
                        Deflater.BEST_COMPRESSION);
                try {
                    dos.write(xml, 0, xml.length);
                } finally {
                    dos.close();
                }
            } else {
                log.debug("Using java.util.zip compression");
                Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
                try {
                    DeflaterOutputStream dos =
                            new DeflaterOutputStream(bos, deflater);
                    try {
                        dos.write(xml, 0, xml.length);
                    } finally {
                        dos.close();
                    }
                } finally {
                    // end() frees the Deflater's native memory; a DeflaterOutputStream given its
                    // own Deflater does not end it on close.
                    deflater.end();
                }
            }
        } finally {
            bos.close();
        }

        // toByteArray is still valid after close, because closing a ByteArrayOutputStream has no
        // effect.
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] compressedXml) {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream(compressedXml.length);

        try {
            byte[] output = null;
            Inflater decompresser = new Inflater();
            try {
                decompresser.setInput(compressedXml);
                // The buffer is as large as the input and is reused each round, so larger output
                // just takes more inflate calls.
                byte[] result = new byte[compressedXml.length];
                while (!decompresser.finished()) {
                    int resultLength = decompresser.inflate(result);
                    // inflate returning 0 while it needs more input or a preset dictionary means
                    // the data ended early; without this check the loop would never finish.
                    if (resultLength == 0 && (decompresser.needsInput()
                            || decompresser.needsDictionary())) {
                        throw new DataFormatException("truncated input");
                    }
                    baos.write(result, 0, resultLength);
                }
                output = baos.toByteArray();
            } catch (DataFormatException dfex) {
                // Format errors are logged and reported to the caller as a null result.
                log.error(dfex);
                output = null;
            } finally {
                decompresser.end();
            }

            return (output);
        } finally {
            try {
                baos.close();
            } catch (IOException iox) {
                log.info(iox);
            }
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached, since it
     * runs during static initialisation, where checked exceptions cannot escape.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }
}
