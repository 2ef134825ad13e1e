package com.norsarix.envelope;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.norsarix.util.FileUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Loads PassphraseForm objects from the configuration file
 * envelopes.xml.
 */
public class EnvelopeLoader {

    /**
     * All state is static, so one configuration file is shared by the whole process.
     */
    private static final Logger log = Logger.getLogger(EnvelopeLoader.class);

    /** envelopes.xml location. If null, nothing is loaded. */
    private static File configFile = null;

    /** Local location of the envelope documents being served */
    private static String envelopeRoot = null;

    /** Time of the last read */
    private static long lastModified = 0;

    /**
     * Hash of envelopes keyed by the envelope name. The hash is cleared
     * and refilled in {@link #reload} when the envelopes.xml file has been
     * modified.
     */
    private static Map envelopes = new HashMap();

    /**
     * Creates an EnvelopeLoader.
     */
    private EnvelopeLoader() {
    }

    /**
     * Looks up a form by name. This calls getEnvelope(name, null, true) to
     * match envelopes by name.
     * <p>
     * The disk file is examined if it has been modified since the last call
     * to reload.
     *
     * @param name Bookmarkable name
     * @return PassphraseForm with the settings, or null if no match
     * @throws IOException if there is an error checking modified time
     */
    public static PassphraseForm getEnvelope(String name) throws IOException {
        return getEnvelope(name, null, true);
    }

    /**
     * Looks up a form by name.
     * <p>
     * This is equivalent to
     * <code>getEnvelope(name, defaultForm, true)</code>.
     *
     * @param name Bookmarkable name
     * @param defaultForm Default envelope to use if no match is found
     * (e.g. document root)
     * @return PassphraseForm with the settings, or defaultForm if no match
     * @throws IOException if there is an error checking modified time
     */
    public static PassphraseForm getEnvelope(String name,
            PassphraseForm defaultForm) throws IOException {
        return getEnvelope(name, defaultForm, true);
    }

    /**
     * Looks up a form by name.
     *
     * @param name Bookmarkable name
     * @param defaultForm Default envelope to used if there is no match
     * (e.g. document root)
     * @param load If true, the disk file is examined if it has been modified
     * since the last call to reload
     * @return PassphraseForm with the settings, or defaultForm if no match
     * @throws IOException if there is an error checking modified time
     */
    public static PassphraseForm getEnvelope(String name,
            PassphraseForm defaultForm, boolean load) throws IOException {
        // When load is false the lookup uses whatever map was last loaded, even if the file has
        // changed since.
        if (load) {
            // Reload if modified
            reload(false);
        }
        PassphraseForm form = (PassphraseForm) envelopes.get(name);
        if (form == null) {
            form = defaultForm;
        }

        return form;
    }

    /**
     * Gets the configuration file.
     *
     * @return Returns the configuration file.
     */
    public static File getConfigFile() {
        return configFile;
    }

    /**
     * Sets the configuration file and reads it.
     * <p>
     * If this method is not called, envelope will not be loaded.
     *
     * @param newFile The configuration file to set
     * @throws IOException if the file could not be loaded
     */
    public static void setConfigFile(File newFile) throws IOException {
        configFile = newFile;
        // The forced reload makes a new file be parsed even when its time matches the old one's.
        reload(true);
    }

    /**
     * Ensures that all forms are loaded. If force is false and the form
     * file's modification time has not changed, the document is not
     * reloaded. If the form file is reloaded, the previously loaded envelopes
     * are removed from the map before parsing.
     * <p>
     * This method has no effect if setConfigFile has not been called.
     *
     * @param force If true, reload form file whether it has been modified or
     * not
     * @throws IOException if the form file could not be loaded
     */
    private static synchronized void reload(boolean force) throws IOException {
        if (configFile != null) {
            // File.lastModified() returns 0 for a missing file, which still counts as a change
            // from a real earlier time and so clears the map.
            long lastModified = configFile.lastModified();
            if (force || lastModified != EnvelopeLoader.lastModified) {
                // The time is stored and the map cleared before parsing, so a parse error leaves
                // the map empty or partly filled and that file version is not parsed again until
                // it changes.
                EnvelopeLoader.lastModified = lastModified;
                // Clearing happens in place because the XML handler fills this same map through
                // getEnvelopes().
                envelopes.clear();
                EnvelopeXmlHandler handler = new EnvelopeXmlHandler();
                try {
                    SAXParserFactory factory;
                    SAXParser saxParser;
                    try {
                        // Try a validating parser first
                        factory = SAXParserFactory.newInstance();
                        factory.setValidating(true);
                        saxParser = factory.newSAXParser();
                    }
                    catch (ParserConfigurationException e) {
                        // Some XML parsers might not support validation. Try to
                        // use a general-purpose default
                        log.debug("SAX Parser validation not supported."
                                + "  Parsing without validation.");
                        factory = SAXParserFactory.newInstance();
                        factory.setValidating(false);
                        saxParser = factory.newSAXParser();
                    }

                    // Substitute ${envelope_root} before parsing when a root
                    // is set
                    if (envelopeRoot != null) {
                        // Write the file to a string for easy search-and-replace
                        InputStream in = new FileInputStream(configFile);
                        String temp = FileUtils.readStreamToString(in);
                        in.close();
                        // The root is inserted literally, so any '$' or '\' in it is
                        // kept as is.
                        temp = temp.replace("${envelope_root}", envelopeRoot);
                        in = new ByteArrayInputStream(temp.getBytes());
                        saxParser.parse(in, handler);
                        in.close();
                    }
                    else {
                        saxParser.parse(configFile, handler);
                    }
                }
                catch (ParserConfigurationException e) {
                    // Parser errors are wrapped as IOException, keeping only the message.
                    throw new IOException("Unable to instantiate SAXParser: "
                        + e.getMessage());
                }
                catch (SAXException e) {
                    throw new IOException("Error parsing " + configFile + ": "
                        + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the loaded envelopes.
     *
     * @return Map mapping names to envelopes
     */
    static Map getEnvelopes() {
        // This returns the live map; EnvelopeXmlHandler adds to it directly while parsing.
        return envelopes;
    }

    /**
     * Determines what to replace the variable ${envelope_root} in the XML
     * file with.
     *
     * @param root Replacement value for ${envelope_root}
     */
    public static void setEnvelopeRoot(String root) {
        envelopeRoot = root;
    }
}
