/*
 * Asks a remote verification server whether a sender address is registered, and returns a
 * VerifyResponse. It posts the address and the full text of the envelope configuration file as
 * form parameters, then parses the line-based key=value reply. setClientName supplies the address
 * and start() clears it, so the address must be set after each start(). getClientInfo never
 * throws: every failure, including a missing address or config path, becomes a response with a
 * status and message. The server URL is resolved once, when the class loads, from a system
 * property, with a built-in default as fallback.
 */
package com.norsarix.keyverify;

import com.norsarix.comm.http.HttpConnection;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.comm.http.HttpConnectionFactory;
import com.norsarix.envelope.config.ClientConfigurer;
import com.norsarix.envelope.config.ClientInfo;
import com.norsarix.mail.internet.XmlConfig;
import com.norsarix.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class to verify that a key is registered with the key server.
 *
 */
public class KeyVerifier
    extends LocalEnvelopeRequest
    implements ClientConfigurer {

    private static final Logger LOG = Logger.getLogger(KeyVerifier.class);

    /**
     * Default HTTP connection parameters.  The "accept_untrusted_certificates"
     * property will have a default value of "false".
     */
    public static final Map defaultParams = new DefaultParams();

    /**
     * Shared by all instances; the static block below sets it once, and nothing in this class
     * changes it afterwards.
     */
    private static URL verifyUrl = null;
    static {

        // A missing or blank property leaves the default in use, and a malformed one is logged and
        // also falls back to it.
        String configUrl = System.getProperty("verify.res.cisco.com");
        if (configUrl != null) {
            try {
                if (configUrl.trim().length() > 0) {
                    verifyUrl = new URL(configUrl);
                }
            }
            catch (MalformedURLException error) {
                LOG.warn(configUrl + " is not a valid URL.  Using " + verifyUrl, error);
            }
        }
        if (verifyUrl == null) {
            try {
                verifyUrl = new URL("https://keyserver.example/keyserver/verify.action");
            }
            catch (MalformedURLException error) {
                // Should never reach here.
                LOG.fatal("Default URL is not a valid URL.  This should not happen");
            }
        }
        LOG.info("Verification URL: " + verifyUrl);
    }

    /**
     * Set by setClientName and cleared by start(); while it is null, getClientInfo does not
     * contact the server.
     */
    private String senderEmail = null;

    /**
     * Creates an instance for the client config.
     */
    public KeyVerifier () {
        super();
    } /* KeyVerifier() */

    @Override
    public ClientInfo getClientInfo () {

        ClientInfo response = null;

        // Status 105 with no properties; nothing is read or sent.
        if (senderEmail == null) {
            response = new VerifyResponse(this,
                                          (short) 105,
                                          "Sender email address not specified",
                                          null);
        }
        else {
            String configPath = getEnvelopeConfigFile();
            if (configPath != null) {
                HttpConnection connection;
                InputStream reply = null;
                Properties props = null;
                try {
                    // The file text is parsed for the properties attached to every later response,
                    // and is also sent verbatim as the bceConfig parameter.
                    String configFile = FileUtils.readFileByPath(configPath);
                    XmlConfig xml = new XmlConfig(configFile);
                    props = xml.getProperties();

                    // Proxy and HTTP parameters come from the inherited request settings.
                    Map params = getHttpParameters();

                    connection = HttpConnectionFactory.getInstance();
                    connection.setup(verifyUrl, getProxy(), true, params);
                    connection.addParameter("senderEmail", senderEmail);
                    connection.addParameter("bceConfig", configFile);
                    connection.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
                    reply = connection.execute();
                    // A null stream counts as no reply and is reported with status 405.
                    if (reply == null) {
                        response = new VerifyResponse(this,
                                                      (short) 405,
                                                      "No response from verification server",
                                                      props);
                    }
                    else {
                        StringWriter writer = new StringWriter();
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(reply));
                        String key;
                        String value;
                        Map data = new HashMap();
                        // Each reply line is "key=value"; an HTML line is kept as the message
                        while ((line = reader.readLine()) != null) {
                            // Splits at the first '=', so "status=1" gives key status and value 1,
                            // and "a=b=c" gives value "b=c". Lines without '=' become keys with
                            // null values, unless they start with <HTML>, which is stored as
                            // message. A later line with the same key replaces the earlier one.
                            int delim = line.indexOf('=');
                            if (delim != -1) {
                                value = line.substring(delim + 1);
                                key = line.substring(0, delim);
                            }
                            else if (line.startsWith("<HTML>")) {
                                key = "message";
                                value = line;
                            }
                            else {
                                key = line;
                                value = null;
                            }
                            data.put(key, value);
                        }

                        try {
                            // A missing status entry gives null, which parseShort rejects with
                            // NumberFormatException, as it does any non-numeric text; both cases
                            // land in the catch below with status -1.
                            short status = Short.parseShort((String) data.get("status"));
                            // The server's 1 is rewritten to 0, the success value of BaseResponse;
                            // any other code, such as 3, passes through unchanged.
                            if (status == 1) {
                                status = 0;
                            }
                            String message = (String) data.get("message");
                            response = new VerifyResponse(this, status, message, props);
                        }
                        catch (NumberFormatException e) {
                            response = new VerifyResponse(this,
                                                          (short) -1,
                                                          "Invalid status code " + writer.toString(),
                                                          props);
                        }
                    }
                }
                catch (HttpConnectionException error) {
                    // BaseResponse maps the connection error code to a status; props stays null if
                    // the failure came before the file was parsed.
                    response = new VerifyResponse(this, error, props);
                }
                catch (FileNotFoundException error) {
                    // Reuses status 106, the same as a missing path, with the path named in the
                    // message.
                    response = new VerifyResponse(this, (short) 106, configPath + " not found.", props);
                }
                catch (Exception error) {
                    // Any other failure, including XML parsing errors, is reported as status -1
                    // with the stack trace as message.
                    StringWriter writer = new StringWriter();
                    error.printStackTrace(new PrintWriter(writer, true));
                    response = new VerifyResponse(this, (short) -1, writer.toString(), props);
                }
                finally {
                    try {
                        // Closing here covers every exit path, and a close failure is ignored so
                        // it cannot replace the response already built.
                        if (reply != null) {
                            reply.close();
                        }
                    }
                    catch (IOException error) {
                        // Ignored.
                    }
                }
            }
            else {
                // No configuration path gives status 106, and nothing is sent.
                response = new VerifyResponse(this,
                                              (short) 106,
                                              "Envelope configuration file not specified",
                                              null);
            }
        }

        return response;
    } /* getClientInfo() */


    @Override
    public void setClientName (String name) {

        // The client name is the sender address later posted as senderEmail.
        senderEmail = name;
    } /* setClientName() */


    @Override
    public void start() {
        // The parent's state is reset first and then the address, so a reused instance needs
        // setClientName again before getClientInfo.
        super.start();
        senderEmail = null;
    } /* start() */
} /* class KeyVerifier */
