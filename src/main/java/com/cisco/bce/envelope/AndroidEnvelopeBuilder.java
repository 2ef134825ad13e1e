/*
 * Collects a plaintext MIME message, recipient lists, a sender and optional offline passwords from
 * a client, then turns them into one or more secure envelope documents plus a status object.
 * Callers begin with start(), then supply input through setMimeMessage, the
 * addTo/addCC/addBCC/addSMTPRecipient methods, setFrom and the offline password adders, and
 * finally call build(). build runs createImpl once. createImpl writes the client addresses into
 * the MIME message, layers a MIME header view over the envelope properties in a ChainedSettings,
 * configures an inner SDKEnvelopeBuilder, and can add a message bar whose reply data is encrypted.
 * The envelope is registered or offline depending only on whether any offline passwords were
 * gathered, either from the caller or from the parsed message.
 */
package com.cisco.bce.envelope;

import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.envelope.TemplateRef;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.envelope.impl.EnvelopeDataImpl;
import com.norsarix.envelope.impl.EnvelopeInfoImpl;
import com.norsarix.envelope.impl.MessageTemplateConfig;
import com.norsarix.envelope3.EnvelopeConfig;
import com.norsarix.envelope3.EnvelopeData;
import com.norsarix.envelope3.EnvelopeErrors;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.exception.PostxException;
import com.norsarix.htmlres.Resource;
import com.norsarix.keyverify.LocalEnvelopeBuilder;
import com.norsarix.keyverify.LocalLoginSessionRequest;
import com.norsarix.mail.internet.ChainedSettings;
import com.norsarix.mail.internet.MimeHeaderSettings;
import com.norsarix.mail.internet.PropertiesSettings;
import com.norsarix.sec.CryptoManager;
import com.norsarix.sec.token.DatabaseToken;
import com.norsarix.sec.token.Token;
import com.norsarix.sec.token.TokenFactory;
import com.norsarix.templateengine.registry.TemplateConfig;
import com.norsarix.util.FileUtils;
import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.MailUtil;
import com.norsarix.util.ParameterMap;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UniqueId;
import com.norsarix.util.UrlCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Entry point for Android client applications to create secure envelopes.
 */

public class AndroidEnvelopeBuilder extends LocalLoginSessionRequest implements EnvelopeConfig
{

    /**
     * $Id: //prod/dev-bce-android-3-1-0-br/encryption/plugin/Android/Secure_Mail/src/com/cisco/bce/envelope/AndroidEnvelopeBuilder.java#4 $
     */
    public static final String Ident = "$Id: //prod/dev-bce-android-3-1-0-br/encryption/plugin/Android/Secure_Mail/src/com/cisco/bce/envelope/AndroidEnvelopeBuilder.java#4 $";

    /**
     * Properties with this prefix are not envelope settings. setAdvanceProperties copies them into
     * fieldMap with the prefix removed, so application.color=red reaches the secure document
     * builder as color=red.
     */
    private static final String APPLICATION_PREFIX = "application.";

    /**
     * Default attachment name, used when the settings supply none. appendCurrentDateTime fills
     * ${date} as yyyyMMdd and ${time} as HHmmss from the envelope date, giving securedoc_ plus
     * eight date digits, a T, six time digits and .html.
     */
    private static final String ATTACHMENT_NAME = "securedoc_${date}T${time}.html";

    /**
     * Computed once (12 characters) so setAdvanceProperties can strip exactly the prefix with
     * substring.
     */
    private static final int APPLICATION_PREFIX_LENGTH = APPLICATION_PREFIX.length();

    static final Logger log = Logger.getLogger(MessageTemplateConfig.class);

    // Property Codes

    private static final String KEYSERVER_TOKENALIAS_NAME = "keyserver.tokenaliasname";

    /**
     * These codes exist only so setAdvanceProperties can switch on a property name after one
     * lookup in propertiesMap. They must be distinct and stay below CODE_ALGORITHM_PREFIX, because
     * the static block gives codes of 100 and up to algorithm.* names, and those must reach the
     * switch's default branch.
     */
    private static final int CODE_ADD_MESSAGEBAR = 1;
    private static final int CODE_MESSAGEBAR_FILENAME = 2;
    private static final int CODE_MESSAGEBAR_MIMETYPE = 3;
    private static final int CODE_MESSAGEBAR_TEMPLATEENGINE = 4;
    private static final int CODE_MESSAGEBAR_FILEENCODING = 5;
    private static final int CODE_MESSAGEBAR_HELPHOST = 6;
    private static final int CODE_MESSAGEBAR_LOGO_URL = 7;
    private static final int CODE_MESSAGEBAR_LOGO_HREF = 8;
    private static final int CODE_MESSAGEBAR_REPLY_ENABLED = 9;
    private static final int CODE_MESSAGEBAR_REPLY_ALL_ENABLED = 10;
    private static final int CODE_MESSAGEBAR_FORWARD_ENABLED = 11;
    private static final int CODE_MESSAGEBAR_SECURE_REPLY_URL = 12;
    private static final int CODE_BODYTEMPLATE_TEXT_FILENAME = 13;
    private static final int CODE_BODYTEMPLATE_TEXT_MIMETYPE = 14;
    private static final int CODE_BODYTEMPLATE_TEXT_TEMPLATEENGINE = 15;
    private static final int CODE_BODYTEMPLATE_TEXT_FILEENCODING = 16;
    private static final int CODE_BODYTEMPLATE_HTML_FILENAME = 17;
    private static final int CODE_BODYTEMPLATE_HTML_MIMETYPE = 18;
    private static final int CODE_BODYTEMPLATE_HTML_TEMPLATEENGINE = 19;
    private static final int CODE_BODYTEMPLATE_HTML_FILEENCODING = 20;
    private static final int CODE_EXTERNAL_SECURE_URL = 21;
    private static final int CODE_EXTERNAL_UNSECURE_URL = 22;
    private static final int CODE_INTERNAL_URL = 23;
    private static final int CODE_OPEN_IN_SAME_WINDOW = 24;
    private static final int CODE_PASSWORD_EXPIRED_URL = 25;
    private static final int CODE_KEYSERVER_TOKEN = 26;
    private static final int CODE_KEYSERVER_EXTERNAL_URL = 28;
    private static final int CODE_KEYSERVER_PROXY = 29;
    private static final int CODE_KEYSERVER_INTERNAL_URL = 30;
    private static final int CODE_EMBED_KEY_IN_ENVELOPE = 31;
    private static final int CODE_ENROLLMENT_URL = 32;
    private static final int CODE_GPT_BASEURL = 33;
    private static final int CODE_GPT_TOKEN = 34;
    private static final int CODE_GPT_TOKENALIAS = 35;
    private static final int CODE_MESSAGE_SENSITIVITY = 36;
    private static final int CODE_ENVELOPE_PROFILE_NAME = 37;
    private static final int CODE_ACCOUNT_ID = 38;
    private static final int CODE_AUTHENTICATION_PROVIDER = 39;
    private static final int CODE_CACHE_SESSION_KEY = 40;
    private static final int CODE_CRYPT_COMPRESSION = 41;
    private static final int CODE_DATE_FORMAT = 42;
    private static final int CODE_ENCRYPT_CACHED_SESSION_KEY = 44;
    private static final int CODE_EXPIRATION_DATE = 45;
    private static final int CODE_GET_PAYLOAD_TRANSPORT = 46;
    private static final int CODE_IDENTITY = 47;
    private static final int CODE_INLINE_HTML = 48;
    private static final int CODE_ENVELOPE_SIGNED = 49;
    private static final int CODE_KEY_SIZE = 50;
    private static final int CODE_JCE_PROVIDER = 51;
    private static final int CODE_LOCALE = 52;
    private static final int CODE_LOOKUP_NAME = 53;
    private static final int CODE_MASTER_KEY_BASE = 54;
    private static final int CODE_MAX_BAD_PASSWORDS = 55;
    private static final int CODE_OPENER_URL = 56;
    private static final int CODE_PAYLOAD_NAME = 57;
    private static final int CODE_PLAIN_COMPRESSION = 58;
    private static final int CODE_PREFIX = 59;
    private static final int CODE_READ_NOTIFICATION_DATE = 60;
    private static final int CODE_REGISTRATION_URL = 61;
    private static final int CODE_RID = 62;
    private static final int CODE_SECURE_REPLY_URL = 63;
    private static final int CODE_SEND_RETURN_RECEIPT = 64;
    private static final int CODE_SIGNER_INFO_PRIVATE_KEY = 65;
    private static final int CODE_SUPPRESS_APPLET_FOR_OPEN = 67;
    private static final int CODE_TIME_FORMAT = 68;
    private static final int CODE_USER_KEY_NAME = 69;
    private static final int CODE_SECURE_REPLY_TOKEN = 70;
    private static final int CODE_AUTH_FRAME_URL = 71;
    private static final int CODE_USE_SCRIPT = 72;

    private static final int CODE_OPEN_OFFLINE_CHECKBOX = 73;
    private static final int CODE_REMEMBER_USER_KEY_CHECKBOX = 74;
    private static final int CODE_REMEMBER_ENVELOPE_KEY_CHECKBOX = 75;
    private static final int CODE_REMEMBER_ME_CHECKBOX = 76;
    private static final int CODE_AUTO_OPEN_CHECKBOX = 77;

    private static final int CODE_USE_GET_FOR_GPT = 78;
    /**
     * Base for algorithm property codes: the i-th algorithm pair gets 100 + i, so three algorithms
     * get 100, 101 and 102. No case label matches these codes, which routes them to the algorithm
     * handling in the switch's default branch.
     */
    private static final int CODE_ALGORITHM_PREFIX = 100;
    private static final int CODE_IMAGE_PROFILE_NAME = 79;

    /**
     * Static lookup from property name to code, filled once by the static initializer and only
     * read afterwards. A property name missing here is either an application.* entry or is ignored
     * by setAdvanceProperties.
     */
    private static final Map propertiesMap = new HashMap();

    /**
     * Shared by all instances. It maps a logical variable name such as Message.Subject to the key
     * the message bar and body templates use. It stays null until the first constructor loads it,
     * and addTemplateVariable drops any variable whose logical name has no entry.
     */
    private static Properties variableMap = null;
    /**
     * Copied into the inner builder on every build() when non-null. start() does not clear it, so
     * it carries over into the next message.
     */
    private String mobileAddress;
    /**
     * Client recipient lists. null means the caller never added one, so createImpl leaves that
     * MIME header as it is. A non-null list, even an empty one, replaces the header.
     */
    private Vector toArgs = null;
    private Vector ccArgs = null;
    private Vector bccArgs = null;
    /**
     * Extra values passed to buildSecureDocument(s): the application.* properties with the prefix
     * stripped, plus graphicURL. Cleared by start().
     */
    private Map fieldMap = new HashMap();
    private MimeMessage mimeMessage = null;
    /**
     * SMTP envelope recipients. When non-null they replace the header-derived recipient set in
     * createImpl entirely, so Bcc headers are then not counted.
     */
    private Vector rcpts = null;
    /**
     * Offline passwords as UTF-8 bytes from the caller, plus keys found while parsing the message.
     * Together with offlineSHAedPasswords they decide the envelope kind: isRegistered is true only
     * when both lists are empty.
     */
    private Vector offlinePasswords = new Vector();
    private Vector offlineSHAedPasswords = new Vector();
    private String fromArg = null;
    /**
     * Bit 1 makes setMimeMessage(byte[]) dot-strip the raw bytes before parsing, so it must be set
     * before that call. start() does not reset it.
     */
    private int flags = 0;
    /**
     * Chooses between one secure document and one per localization in build(). Reset to false by
     * start().
     */
    private boolean localize = false;
    /**
     * Built at most once per session by build() and reused by later build() calls. Input changed
     * after the first build is therefore not applied until start() clears this field.
     */
    private SDKEnvelopeBuilder impl = null;
    /**
     * Set by createImpl from the settings and the envelope date. It is reported in every
     * successful EnvelopeInfoImpl, including login-status results, and is filled into the
     * templates as AttachmentName.
     */
    private String attachmentName = null;
    /**
     * Resolved from the settings' profile key in createImpl. It reaches the templates as
     * ProfileName only when non-null.
     */
    private String profileName = null;

    /**
     * Registers every recognized property name with its code. Template, URL and checkbox names
     * share one map so that setAdvanceProperties needs a single lookup per property.
     */
    static
    {
        propertiesMap.put("addmessagebar", new Integer(CODE_ADD_MESSAGEBAR));
        propertiesMap.put("messagebar.filename", new Integer(CODE_MESSAGEBAR_FILENAME));
        propertiesMap.put("messagebar.mimetype", new Integer(CODE_MESSAGEBAR_MIMETYPE));
        propertiesMap.put("messagebar.templateengine",
                new Integer(CODE_MESSAGEBAR_TEMPLATEENGINE));
        propertiesMap.put("messagebar.fileencoding", new Integer(CODE_MESSAGEBAR_FILEENCODING));
        propertiesMap.put("messagebar.helphost", new Integer(CODE_MESSAGEBAR_HELPHOST));
        propertiesMap.put("messagebar.logourl", new Integer(CODE_MESSAGEBAR_LOGO_URL));
        propertiesMap.put("messagebar.logohref", new Integer(CODE_MESSAGEBAR_LOGO_HREF));
        propertiesMap.put("messagebar.replyenabled", new Integer(CODE_MESSAGEBAR_REPLY_ENABLED));
        propertiesMap.put("messagebar.replyallenabled", new Integer(CODE_MESSAGEBAR_REPLY_ALL_ENABLED));
        propertiesMap.put("messagebar.forwardenabled", new Integer(CODE_MESSAGEBAR_FORWARD_ENABLED));
        propertiesMap.put("messagebar.securereplyurl", new Integer(CODE_MESSAGEBAR_SECURE_REPLY_URL));
        propertiesMap.put("bodytemplate.text.filename", new Integer(CODE_BODYTEMPLATE_TEXT_FILENAME));
        propertiesMap.put("bodytemplate.text.mimetype", new Integer(CODE_BODYTEMPLATE_TEXT_MIMETYPE));
        propertiesMap.put("bodytemplate.text.templateengine",
                new Integer(CODE_BODYTEMPLATE_TEXT_TEMPLATEENGINE));
        propertiesMap.put("bodytemplate.text.fileencoding",
                new Integer(CODE_BODYTEMPLATE_TEXT_FILEENCODING));
        propertiesMap.put("bodytemplate.html.filename", new Integer(CODE_BODYTEMPLATE_HTML_FILENAME));
        propertiesMap.put("bodytemplate.html.mimetype", new Integer(CODE_BODYTEMPLATE_HTML_MIMETYPE));
        propertiesMap.put("bodytemplate.html.templateengine",
                new Integer(CODE_BODYTEMPLATE_HTML_TEMPLATEENGINE));
        propertiesMap.put("bodytemplate.html.fileencoding",
                new Integer(CODE_BODYTEMPLATE_HTML_FILEENCODING));
        propertiesMap.put("external.secure.url", new Integer(CODE_EXTERNAL_SECURE_URL));
        propertiesMap.put("external.unsecure.url", new Integer(CODE_EXTERNAL_UNSECURE_URL));
        propertiesMap.put("internal.url", new Integer(CODE_INTERNAL_URL));
        propertiesMap.put("openinsamewindow", new Integer(CODE_OPEN_IN_SAME_WINDOW));
        propertiesMap.put("passwordexpired.url", new Integer(CODE_PASSWORD_EXPIRED_URL));
        propertiesMap.put("keyserver.token", new Integer(CODE_KEYSERVER_TOKEN));
        propertiesMap.put("keyserver.externalurl", new Integer(CODE_KEYSERVER_EXTERNAL_URL));
        propertiesMap.put("keyserver.proxy", new Integer(CODE_KEYSERVER_PROXY));
        propertiesMap.put("keyserver.internalurl", new Integer(CODE_KEYSERVER_INTERNAL_URL));
        propertiesMap.put("embedkeyinenvelope", new Integer(CODE_EMBED_KEY_IN_ENVELOPE));
        propertiesMap.put("enrollment.url", new Integer(CODE_ENROLLMENT_URL));
        propertiesMap.put("gpt.baseurl", new Integer(CODE_GPT_BASEURL));
        propertiesMap.put("gpt.token", new Integer(CODE_GPT_TOKEN));
        propertiesMap.put("gpt.tokenalias", new Integer(CODE_GPT_TOKENALIAS));
        propertiesMap.put("message.sensitivity", new Integer(CODE_MESSAGE_SENSITIVITY));
        propertiesMap.put("envelopeprofilename", new Integer(CODE_ENVELOPE_PROFILE_NAME));
        propertiesMap.put("accountid", new Integer(CODE_ACCOUNT_ID));
        propertiesMap.put("authentication.provider", new Integer(CODE_AUTHENTICATION_PROVIDER));
        propertiesMap.put("sessionkey.cache", new Integer(CODE_CACHE_SESSION_KEY));
        propertiesMap.put("compression.crypt", new Integer(CODE_CRYPT_COMPRESSION));
        propertiesMap.put("date.format", new Integer(CODE_DATE_FORMAT));
        propertiesMap.put("sessionkey.cache.encrypt", new Integer(CODE_ENCRYPT_CACHED_SESSION_KEY));
        propertiesMap.put("date.expiration", new Integer(CODE_EXPIRATION_DATE));
        propertiesMap.put("gpt.enable", new Integer(CODE_GET_PAYLOAD_TRANSPORT));
        propertiesMap.put("identity", new Integer(CODE_IDENTITY));
        propertiesMap.put("inlinehtml", new Integer(CODE_INLINE_HTML));
        propertiesMap.put("envelopesigned", new Integer(CODE_ENVELOPE_SIGNED));
        propertiesMap.put("key.size", new Integer(CODE_KEY_SIZE));
        propertiesMap.put("jceprovider", new Integer(CODE_JCE_PROVIDER));
        propertiesMap.put("locale", new Integer(CODE_LOCALE));
        propertiesMap.put("lookupname", new Integer(CODE_LOOKUP_NAME));
        propertiesMap.put("masterkeybase", new Integer(CODE_MASTER_KEY_BASE));
        propertiesMap.put("maxbadpasswords", new Integer(CODE_MAX_BAD_PASSWORDS));
        propertiesMap.put("openerurl", new Integer(CODE_OPENER_URL));
        propertiesMap.put("name", new Integer(CODE_PAYLOAD_NAME));
        propertiesMap.put("compression.plain", new Integer(CODE_PLAIN_COMPRESSION));
        propertiesMap.put("prefix", new Integer(CODE_PREFIX));
        propertiesMap.put("date.readby", new Integer(CODE_READ_NOTIFICATION_DATE));
        propertiesMap.put("registration.url", new Integer(CODE_REGISTRATION_URL));
        propertiesMap.put("rid", new Integer(CODE_RID));
        propertiesMap.put("securereplyurl", new Integer(CODE_SECURE_REPLY_URL));
        propertiesMap.put("sendreturnreceipt", new Integer(CODE_SEND_RETURN_RECEIPT));
        propertiesMap.put("signerinfo.privatekey", new Integer(CODE_SIGNER_INFO_PRIVATE_KEY));
        propertiesMap.put("suppressappletforopen", new Integer(CODE_SUPPRESS_APPLET_FOR_OPEN));
        propertiesMap.put("time.format", new Integer(CODE_TIME_FORMAT));
        propertiesMap.put("userkeyname", new Integer(CODE_USER_KEY_NAME));
        propertiesMap.put("securereply.token", new Integer(CODE_SECURE_REPLY_TOKEN));
        propertiesMap.put("authframe.url", new Integer(CODE_AUTH_FRAME_URL));
        propertiesMap.put("usescript", new Integer(CODE_USE_SCRIPT));
        propertiesMap.put("usegetforgpt", new Integer(CODE_USE_GET_FOR_GPT));


        // checkbox elements

        propertiesMap.put("checkbox.openoffline", new Integer(CODE_OPEN_OFFLINE_CHECKBOX));
        propertiesMap.put("checkbox.rememberkey", new Integer(CODE_REMEMBER_USER_KEY_CHECKBOX));

        propertiesMap.put("checkbox.rememberenvelopekey", new Integer(CODE_REMEMBER_ENVELOPE_KEY_CHECKBOX));
        propertiesMap.put("checkbox.rememberme", new Integer(CODE_REMEMBER_ME_CHECKBOX));
        propertiesMap.put("checkbox.autoopen", new Integer(CODE_AUTO_OPEN_CHECKBOX));

        propertiesMap.put("imageProfileName", new Integer(CODE_IMAGE_PROFILE_NAME));

        // A throw-away builder is created only to ask which algorithms exist. Each pair's first
        // element becomes a property name algorithm.<first element>, with a code of 100 plus its
        // position.
        AndroidEnvBuilder b = new AndroidEnvBuilder();
        String[][] algorithms = b.getAlgorithms();
        for (int i = 0; i < algorithms.length; i++)
        {
            propertiesMap.put("algorithm." + algorithms[i][0], new Integer(CODE_ALGORITHM_PREFIX + i));
        }
        // Makes sure the first constructor call loads the variable map from disk.
        variableMap = null;
    }

    /**
     * Create an EnvelopeBuilder using the default configuration.
     */
    public AndroidEnvelopeBuilder() throws ConfigException
    {
        // The variable map file is read from the same configuration directory that
        // LocalEnvelopeBuilder reports.
        String dir = LocalEnvelopeBuilder.getConfigPath();

        // Loaded once per class: later constructors reuse the static map, so edits to the file are
        // not seen again.
        if (variableMap == null)
        {
            try
            {
                Properties p = new Properties();
                p.load(new FileInputStream(dir + File.separator + "variablemap.properties"));

                // Swap keys and values
                Properties p2 = new Properties();
                // The file is keyed by template variable name, with the logical name as the value.
                // Swapping lets addTemplateVariable look up by logical name: a line
                // tplSubject=Message.Subject makes p2 map Message.Subject to tplSubject. If two
                // template keys share one logical name, the one enumerated last wins.
                for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
                {
                    String key = (String) e.nextElement();
                    String value = p.getProperty(key);
                    p2.setProperty(value, key);
                }
                // Assigned only after the whole file has been swapped, so a failed load leaves
                // variableMap null and the next constructor tries again.
                variableMap = p2;
            }
            catch (IOException e)
            {
                // A missing or unreadable file fails construction with a ConfigException wrapping
                // the IOException.
                throw new ConfigException(e);
            }
        }

    }

    /**
     * Creates the list on first use even when the address is null or blank, although such
     * addresses are never stored. So addTo(null) still makes toArgs non-null, and createImpl then
     * sets the To header from an empty list.
     */
    private Vector addEmail(Vector all, String email)
    {
        if (all == null)
            all = new Vector();
        if (email != null && email.trim().length() > 0)
        {
            all.add(email);
        }
        return all;
    }

    /**
     * Adds a message bar to the envelope.
     *
     * @exception EnvelopeException An error has occured when creating Message Bar. See errorCode
     * and message.
     */
    private void addMessageBar(SDKEnvelopeBuilder envelope, ChainedSettings settings,
                               Collection toAddresses, InternetAddress replyToAddress, InternetAddress fromAddress,
                               Collection ccAddresses, Token pin, MimeMessage mimeMessage) throws EnvelopeException
    {
        // Check if this is a registered user
        //
        boolean isRegistered = isRegistered();


        // Builds the message bar. It creates a content builder from the bar and body template
        // settings and personalizes the body. It then fills a variable map with header values and,
        // when reply, reply-all or forward is enabled, with encrypted reply parameters. Registered
        // envelopes encrypt with the per-message secure reply key, offline ones with a token.
        // isRegistered reflects all offline passwords gathered so far, including those parsed from
        // the message.
        boolean replyEnabled = settings.isReplyEnabled();
        boolean replyAllEnabled = settings.isReplyAllEnabled();
        boolean forwardEnabled = settings.isForwardEnabled();

        log.debug("addMessageBar is TRUE: reply " + replyEnabled
                + " replyAll " + replyAllEnabled
                + " forward " + forwardEnabled);

        // Set to 1 when any response action is enabled. Only then are the account, response URL
        // and encrypted Secure.* variables written.
        int messageBar = 0; // reply, replyall, forward

        // Enable the message bar if any of the proceeding are enabled
        //
        if (replyEnabled
                || replyAllEnabled
                || forwardEnabled)
        {
            messageBar = 1;
        }

        // Store Message Bar Configuration
        //
        File messageBarFile = new File(settings.getWithRefresh("messagebar.filename"));
        // The template file path is made absolute, so a relative messagebar.filename resolves
        // against the process working directory. The template directory passed to the content
        // builder is null.
        TemplateConfig messageBarParams = new TemplateConfig(
                messageBarFile.getAbsolutePath(),
                settings.getWithRefresh("messagebar.mimetype"),
                settings.getWithRefresh("messagebar.templateengine"),
                settings.getWithRefresh("messagebar.fileencoding"));

        AndroidEnvelopeContentBuilder envContentBuilder = null;
        try
        {
            // The content builder always uses the US locale here. Any construction failure other
            // than running out of memory becomes error 114 and aborts the bar.
            envContentBuilder = new AndroidEnvelopeContentBuilder(null, // templateDirectory,
                    null, // configuration,
                    getBodyTextParameters(settings),
                    getBodyHTMLParameters(settings),
                    messageBarParams,
                    Locale.US);
        }
        catch (OutOfMemoryError e)
        {
            log.error("Unable to create envelope content builder", e);
            // Out-of-memory is logged and rethrown unchanged through createImpl, so build()
            // reports it as code 666 rather than as a content error.
            throw e;
        }
        catch (Exception e)
        {
            throw new EnvelopeException(
                    (short) 114,
                    "Unable to create Envelope Content Builder",
                    envelope.getMessageID());
        }

        // Apply the Message Body template to personalize the message
        //
        try
        {
            // Personalization is best effort: any failure except out-of-memory is logged, the
            // original message body is kept, and the bar is still added.
            applyBodyTemplate(envelope, envContentBuilder, settings);
        }
        catch (OutOfMemoryError e)
        {
            log.error("Unable to apply body template", e);
            throw e;
        }
        catch (Exception e)
        {
            // Personalization failed - keep the original body
            //
            log.warn("An exception occurred during the personalization of the message body.");
            log.debug("Exception was: ", e);
        }

        // The bar's template helper and parameters come from the same content builder that
        // personalized the body, so both use its template configuration.
        envelope.setMessageBarTemplateHelper(envContentBuilder.getMessageBarTemplateHelper());
        envelope.setMessageBarTemplateParameters(envContentBuilder.getMessageBarTemplateParameters());

        // A missing subject becomes empty, so Message.Subject is always present and the later
        // Secure.Subject step skips it.
        String subject = settings.getSubject();
        if (subject == null)
            subject = "";

        Map variables = new HashMap();

        // Populate the variable map
        //
        String replyToKey = variableMap.getProperty("Secure.Reply-To");

        addTemplateVariable(variables, "Response.ReplyEnabled", Boolean.toString(replyEnabled));
        addTemplateVariable(variables, "Response.ReplyAllEnabled", Boolean.toString(replyAllEnabled));
        addTemplateVariable(variables, "Response.ForwardEnabled", Boolean.toString(forwardEnabled));

        // Passed as a Date object, not as text; addTemplateVariable stores any non-null value as
        // it is.
        addTemplateVariable(variables, "Message.Header.Date", envelope.getDate());

        // formatAddresses returns null for a null collection, and addTemplateVariable then leaves
        // the variable out.
        addTemplateVariable(variables, "Message.To", formatAddresses(toAddresses));
        addTemplateVariable(variables, "Message.Cc", formatAddresses(ccAddresses));

        // The plain From and Reply-To values omit personal names (false), and the personal part is
        // exported separately. The encrypted Secure.* copies below keep personal names because
        // they use the one-argument formatAddress.
        if (fromAddress != null)
        {
            addTemplateVariable(variables, "Message.From", formatAddress(fromAddress, false));
            addTemplateVariable(variables, "Message.From.Personal", fromAddress.getPersonal());
        }

        if (replyToAddress != null)
        {
            addTemplateVariable(variables, "Message.Reply-To", formatAddress(replyToAddress, false));
            addTemplateVariable(variables, "Message.Reply-To.Personal", replyToAddress.getPersonal());
        }

        addTemplateVariable(variables, "Message.Subject", subject);

        Date messageDate = null;

        try
        {
            // The bar's local date and time come from the MIME Date header. A malformed header is
            // error 115; a missing one falls back to the envelope date.
            messageDate = mimeMessage.getSentDate();
        }
        catch (MessagingException e1)
        {
            throw new EnvelopeException(
                    (short) 115,
                    "Bad send date format in MIME message",
                    envelope.getMessageID());
        }
        log.debug("Sent Date = " + messageDate);
        if (messageDate == null)
        {
            // Fall back to the envelope date
            log.debug("Sent date does not exist in MIME message.  Assume now");
            messageDate = envelope.getDate();
        }

        // Both values format the same instant; the flag passed to createDateTimeFormat selects the
        // LocalDate format (false) or the LocalTime format (true).
        addTemplateVariable(variables, "Envelope.LocalDate", envelope.createDateTimeFormat(false).format(messageDate));
        addTemplateVariable(variables, "Envelope.LocalTime", envelope.createDateTimeFormat(true).format(messageDate));

        try
        {
            // The bar's attachment list comes from the envelope's corrected table of contents,
            // filtered by getMessageAttachments with includeLocalizations true, which also
            // re-flags entries. Any failure here is error 110.
            Vector contents = envelope.getCorrectedToc();
            Vector attachments = getMessageAttachments(contents, true);
            addTemplateVariable(variables, "Envelope.Attachments", attachments);
        }
        catch (OutOfMemoryError e)
        {
            log.error("Out of memory when retrieving attachments from MIME message", e);
            throw e;
        }
        catch (Exception e1)
        {
            throw new EnvelopeException((short) 110, e1, envelope.getMessageID());
        }

        addTemplateVariable(variables, "Help.helpHostURL", settings.getWithRefresh("messagebar.helphost"));

        if (messageBar == 1)
        {
            // write reply-options...
            ParameterMap replyOptionsMap = createReplyOptionsMap(replyEnabled, replyAllEnabled, forwardEnabled, envelope);

            // Fall back to the account of the key server token
            String accountID = settings.getWithRefresh("accountid");
            // An accountid from the settings wins. Otherwise the account number of the key server
            // token is used, and with neither the whole bar fails with error 113.
            if (accountID == null)
            {
                Token keyServerToken = getKeyServerToken(settings);
                if (keyServerToken == null)
                {
                    throw new EnvelopeException((short) 113, "No token specified.");
                }
                accountID = Long.toString(keyServerToken.getAccount());
            }
            addTemplateVariable(variables, "Secure.AccountId", accountID);

            // write Response.URL...
            //
            addTemplateVariable(variables, "Response.URL", settings.getWithRefresh("messagebar.securereplyurl"));

            // Registered branch: every Secure.* value is encrypted with the per-message secure
            // reply URL key that createImpl created or set.
            if (isRegistered)
            {
                try
                {
                    // KeyType is recorded before pin can be replaced. It is t when createImpl
                    // passed a token in and k otherwise, even if a key server token is then
                    // exported below.
                    addTemplateVariable(variables, "Secure.KeyType", pin != null ? "t" : "k");

                    if (pin == null)
                    {
                        pin = getKeyServerToken(settings);
                    }

                    // The token is exported as a DatabaseToken string and URL-encoded in mode 1,
                    // the same mode the encrypt helpers use.
                    if (pin != null)
                        addTemplateVariable(variables, "Secure.EncryptToken",
                                UrlCodec.encode(new DatabaseToken(pin).toString(), 1));

                    // Every Secure.* value below is encrypted with these same key bytes.
                    byte[] keyBytes = envelope.getSecureReplyURLKey();

                    if (fromAddress != null)
                    {
                        addTemplateVariable(variables, "Secure.From",
                                encryptWithKey(formatAddress(fromAddress), keyBytes));
                    }

                    // Recipient and To carry the same encrypted list of To addresses. A null or
                    // empty To list produces neither.
                    if (toAddresses != null && toAddresses.size() > 0)
                    {
                        addTemplateVariable(variables, "Secure.Recipient", encryptWithKey(formatAddresses(toAddresses), keyBytes));
                        addTemplateVariable(variables, "Secure.To", encryptWithKey(formatAddresses(toAddresses), keyBytes));
                    }

                    variables.put(replyToKey, replyToAddress != null ? encryptWithKey(formatAddress(replyToAddress), keyBytes) : "");

                    if (ccAddresses != null && ccAddresses.size() > 0)
                    {
                        addTemplateVariable(variables, "Secure.Cc", encryptWithKey(formatAddresses(ccAddresses), keyBytes));
                    }

                    // The subject is HTML-escaped before encryption. An empty subject is omitted.
                    if (subject != null && subject.length() > 0)
                    {
                        // HTMLEscape encryption...
                        addTemplateVariable(variables, "Secure.Subject", encryptWithKey(StringConversion.HTMLEscape(subject), keyBytes));
                    }

                    // The reply flags, sensitivity, algorithms, key size and SSO flag from
                    // createReplyOptionsMap travel as one serialized, encrypted string.
                    addTemplateVariable(variables, "Secure.ReplyOptions", encryptWithKey(replyOptionsMap.serialize(), keyBytes));
                }
                catch (OutOfMemoryError e)
                {
                    log.error("Out of memory when setting variable map", e);
                    throw e;
                }
                catch (Exception e)
                {
                    // encryptWithKey reports failures as MessagingException, so encryption
                    // problems in this branch surface as error 111.
                    throw new EnvelopeException(
                            (short) 111,
                            e,
                            envelope.getMessageID());
                }
            }
            else
            {
                // Offline branch: when createImpl passed no token, the key server token is fetched
                // and used to encrypt everything, so KeyType is always t.
                if (pin == null)
                {
                    pin = getKeyServerToken(settings);
                }

                addTemplateVariable(variables, "Secure.KeyType", "t");
                addTemplateVariable(variables, "Secure.EncryptToken",
                        UrlCodec.encode(new DatabaseToken(pin).toString(), 1));

                if (fromAddress != null)
                {
                    // encryptWithToken throws error 119 directly from here without wrapping.
                    // createImpl then reports it as error 114 because it wraps every failure from
                    // addMessageBar.
                    addTemplateVariable(variables, "Secure.From", encryptWithToken(formatAddress(fromAddress), pin));
                }

                if (toAddresses != null && toAddresses.size() > 0)
                {
                    addTemplateVariable(variables, "Secure.Recipient", encryptWithToken(formatAddresses(toAddresses), pin));
                    addTemplateVariable(variables, "Secure.To", encryptWithToken(formatAddresses(toAddresses), pin));
                }

                variables.put(replyToKey, replyToAddress != null ? encryptWithToken(formatAddress(replyToAddress), pin) : "");

                if (ccAddresses != null && ccAddresses.size() > 0)
                {
                    addTemplateVariable(variables, "Secure.Cc", encryptWithToken(formatAddresses(ccAddresses), pin));
                }

                if (subject != null && subject.length() > 0)
                {
                    // HTMLEscape encryption...
                    addTemplateVariable(variables, "Secure.Subject", encryptWithToken(StringConversion.HTMLEscape(subject), pin));
                }

                addTemplateVariable(variables, "Secure.ReplyOptions", encryptWithToken(replyOptionsMap.serialize(), pin));
            }
        }

        // These two variables are set whether or not reply data was written.
        addTemplateVariable(variables, "Secure.Algorithm", "ARC4");
        addTemplateVariable(variables, "Secure.EncryptionEnabled", Boolean.TRUE.toString());

        // Makes the reply-to template key present even when the reply block was skipped.
        if (!variables.containsKey(replyToKey))
        {
            variables.put(replyToKey, "");
        }

        // The add flag is set only at the very end, so a failure anywhere above leaves the
        // envelope without the bar flag.
        envelope.setMessageBarVariables(variables);
        envelope.setAddMessageBar(true);
    }

    /**
     * Translates a logical name into its template key through the static variableMap. Null values
     * and logical names without a mapping are dropped silently, so removing a line from
     * variablemap.properties removes that variable from every template.
     */
    private void addTemplateVariable(Map map, String key, Object value)
    {
        if (value != null)
        {
            String oldKey = variableMap.getProperty(key);
            if (oldKey != null)
            {
                map.put(oldKey, value);
            }
        }
    }

    /*
     * Returns the attachment file name with ${date} and ${time} replaced by the
     * formatted date of the envelope, according to the Java SimpleDateFormat.
     */
    public static String appendCurrentDateTime(String attachmentName, Date date)
    {
        // Each placeholder is replaced only when indexOf finds it after the first character, so a
        // name that starts with a placeholder keeps it. replaceAll with the escaped pattern
        // replaces every occurrence. Both formats use the JVM's default time zone.
        if (attachmentName.indexOf("${date}") > 0)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            attachmentName = attachmentName.replaceAll("\\$\\{date\\}", dateFormat.format(date));
        }

        if (attachmentName.indexOf("${time}") > 0)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            attachmentName = attachmentName.replaceAll("\\$\\{time\\}", dateFormat.format(date));
        }

        return attachmentName;
    }

    /**
     * Personalizes the message body with the body template and stores the result as the
     * message body.
     */
    private void applyBodyTemplate(AndroidEnvBuilder envelope, AndroidEnvelopeContentBuilder contentBuilder, ChainedSettings settings)
            throws IOException, MessagingException
    {
        // pre-fill the variables Map with handy values
        Map variableMap = new HashMap();
        // Fills the body template with the subject, the message id and the existing text and HTML
        // bodies, then writes the result back as the sole body. The local map shadows the static
        // variableMap, while addTemplateVariable still resolves keys through the static one. Both
        // body variables start empty so the templates always see them.
        addTemplateVariable(variableMap, "Message.Subject", settings.getSubject());
        // MessageId bypasses the variable mapping and is stored under its literal name.
        variableMap.put("MessageId", envelope.getMessageID());

        addTemplateVariable(variableMap, "Envelope.Message.Html", "");
        addTemplateVariable(variableMap, "Envelope.Message.Text", "");

        // The type defaults to HTML and switches to plain text whenever a text body exists, so a
        // message with both bodies is personalized as plain text.
        String type = "text/html";
        Resource r = getMessageBody(settings.getContents(), "text/plain");
        if (r != null)
        {
            type = "text/plain";
            addTemplateVariable(variableMap, "Envelope.Message.Text", r.getContentString());
        }
        r = getMessageBody(settings.getContents(), "text/html");
        if (r != null)
        {
            addTemplateVariable(variableMap, "Envelope.Message.Html", r.getContentString());
        }

        // Perform the template fill
        //
        String newBody = contentBuilder.getBodyText(variableMap, type, Locale.US);
        // A null result becomes a MessagingException, which addMessageBar logs while keeping the
        // original body.
        if (newBody == null)
        {
            throw new MessagingException("Failed to personalize message");
        }
        // set the new message body
        String encoding = settings.getCharset("ISO-8859-1");
        // The charset comes from the settings with ISO-8859-1 as the default. Only a null result
        // falls back to the template file encoding for the chosen type.
        if (encoding == null)
        {
            if (type.equals("text/plain"))
                encoding = settings.getWithRefresh("bodytemplate.text.fileencoding");
            else
                encoding = settings.getWithRefresh("bodytemplate.html.fileencoding");
        }

        // setMessageBody narrows the encoding further, to US-ASCII, ISO-8859-1 or UTF-8.
        setMessageBody(settings.getContents(), newBody, type, encoding);
    }

    /**
     * Creates an envelope builder implementation using the current configuration.
     *
     */
    private SDKEnvelopeBuilder createImpl()
    {
        // Create Secure Envelope
        //
        try
        {

            // Steps run in a fixed order. Client addresses go into the MIME message before the
            // settings are built on it. The message is parsed before setAdvanceProperties, so keys
            // found in it already count for isRegistered. The secure reply key exists before
            // addMessageBar encrypts with it. Memory exhaustion is checked first and reported as
            // error 665.
            if (maxMemoryReached())
            {
                throw new EnvelopeException(
                        (short) 665,
                        "Maximum memory reached");
            }

            SDKEnvelopeBuilder envelope;
            try
            {
                // An instance of the inner class, so it reads this builder's envelope
                // configuration for HTTP parameters, proxy and session data.
                envelope = new SDKEnvelopeBuilder();
            }
            catch (OutOfMemoryError e)
            {
                log.error("Out of memory creating EnvelopeBuilder", e);
                throw e;
            }
            catch (Exception e)
            {
                log.error("Unable to create EnvelopeBuilder", e);
                throw new EnvelopeException(
                        (short) 119,
                        e);
            }
            // The to, cc, bcc and from entries written below go into this Properties object before
            // it is wrapped in settings.
            Properties propertyMap = getEnvelopeConfig();
            MimeMessage mimeMessage = this.mimeMessage;

            // TO

            try
            {
                // Client recipients replace the To header only when addTo was called. Parse or
                // header errors are error 102; cc and bcc follow the same pattern with errors 103
                // and 104.
                Collection toAddresses = toInternetAddresses(propertyMap, this.toArgs,
                        (short) 102,
                        "to");
                if (toAddresses != null)
                    mimeMessage.setRecipients(RecipientType.TO,
                            (InternetAddress[]) toAddresses.toArray(new InternetAddress[toAddresses.size()]));
            }
            catch (MessagingException e)
            {
                throw new EnvelopeException(
                        (short) 102,
                        e);
            }

            // CC

            try
            {
                Collection ccAddresses = toInternetAddresses(propertyMap, this.ccArgs,
                        (short) 103, "cc");
                if (ccAddresses != null)
                    mimeMessage.setRecipients(RecipientType.CC,
                            (InternetAddress[]) ccAddresses.toArray(new InternetAddress[ccAddresses.size()]));
            }
            catch (MessagingException e)
            {
                throw new EnvelopeException(
                        (short) 103,
                        e);
            }

            // BCC

            try
            {
                Collection bccAddresses = toInternetAddresses(propertyMap, this.bccArgs,
                        (short) 104, "bcc");
                if (bccAddresses != null)
                    mimeMessage.setRecipients(RecipientType.BCC,
                            (InternetAddress[]) bccAddresses.toArray(new InternetAddress[bccAddresses.size()]));
            }
            catch (MessagingException e)
            {
                throw new EnvelopeException(
                        (short) 104,
                        e);
            }

            // FROM

            try
            {
                // A null fromArg keeps the message's From header. An empty string, which setFrom
                // stores for null or empty input, replaces it with an empty address. Any other
                // value is parsed as the new From, and a failure is error 105.
                if (fromArg == null)
                {
                    log.debug("From client: FROM not specified");
                }
                else if (fromArg.length() == 0)
                {
                    log.debug("From client: FROM deleted requested");
                    InternetAddress fromAddress = new InternetAddress();
                    propertyMap.setProperty("from", formatAddress(fromAddress, false));
                    mimeMessage.setFrom(fromAddress);
                }
                else
                {
                    log.debug("From client: FROM = " + fromArg);
                    InternetAddress fromAddress = new InternetAddress(fromArg);
                    propertyMap.setProperty("from", formatAddress(fromAddress, false));
                    mimeMessage.setFrom(fromAddress);
                }
            }
            catch (OutOfMemoryError e)
            {
                log.error("Out of memory in LocalEnvelopeBuilder.build() setting FROM address", e);
                throw e;
            }
            catch (Exception e)
            {
                log.error("Unable to set From address", e);
                throw new EnvelopeException(
                        (short) 105,
                        e);
            }

            // Every later lookup goes through this chain, where a MIME header view wraps the
            // Properties view.
            ChainedSettings settings = new MimeHeaderSettings(mimeMessage,
                    new PropertiesSettings(propertyMap));

            String messageId = UniqueId.tokenFor(settings.getMessageIdSource());

            // The profile name is stored on the builder and later offered to the templates.
            this.profileName = settings.resolveCache(settings.getProfileKey());

            // FROM

            try
            {
                // The sender is stored for getSender, which build() compares against the login
                // session user.
                envelope.sender = settings.getFrom();
            }
            catch (AddressException ae)
            {
                throw new EnvelopeException(
                        (short) 105,
                        ae);
            }

            envelope.setMessageID(messageId);
            try
            {
                // Parsing can find offline keys in the message. They are appended to the caller's
                // passwords, which turns an otherwise registered envelope into an offline one.
                // Failure is error 115.
                envelope.parseEnvelope(settings);
                byte[][] passwords = envelope.getKeys();
                if (passwords != null)
                {
                    for (int i = 0; i < passwords.length; i++)
                        offlinePasswords.add(passwords[i]);
                }

                passwords = envelope.getSHAedKeys();
                if (passwords != null)
                {
                    for (int i = 0; i < passwords.length; i++)
                        offlineSHAedPasswords.add(passwords[i]);
                }
            }
            catch (OutOfMemoryError e)
            {
                log.error("Out of memory parsing mime message", e);
                throw e;
            }
            catch (Exception e)
            {
                log.error("Unable to parse MIME message", e);
                throw new EnvelopeException(
                        (short) 115,
                        e);
            }
            envelope.setMessageSensitivity(settings.getMaxSize());

            // The default name applies when the settings give none; the placeholders are filled
            // from the envelope date, not from the MIME Date header.
            attachmentName = appendCurrentDateTime(settings.getAttachmentName(ATTACHMENT_NAME), envelope.getDate());

            Token pin = null;
            try
            {
                // Runs after parsing, so its isRegistered check sees keys found in the message. A
                // NumberFormatException from a numeric setting becomes error 106.
                setAdvanceProperties(propertyMap, settings, envelope);
            }
            catch (NumberFormatException e1)
            {
                throw new EnvelopeException((short) 106,
                        e1,
                        messageId);
            }

            // The key server token is optional here
            try
            {
                // A missing key server token is tolerated here. When a token exists and no
                // accountid property is set, the token's account number becomes the envelope
                // account id.
                pin = getKeyServerToken(settings);
                if (pin != null && !propertyMap.containsKey("accountid"))
                {
                    envelope.setAccountId(Long.toString(pin.getAccount()));
                }
            }
            catch (EnvelopeException ee)
            {
                log.debug("Key Server Token not specified.");
            }
            log.debug("Account ID: " + envelope.getAccountId());

            try
            {
                // A configured secure reply token supplies the secure reply key bytes. If the
                // token string cannot be parsed, pin keeps the key server token from the step
                // above and that token's value is used. Without the property a fresh key is
                // generated and pin is cleared, which makes the registered bar report KeyType k.
                String securereplyToken = propertyMap.getProperty("securereply.token");
                if (securereplyToken != null)
                {
                    try
                    {
                        pin = TokenFactory.getToken(securereplyToken);
                    }
                    catch (IllegalArgumentException e)
                    {
                        log.info("Invalid token format for securereply.token. Using " +
                                "keyserver.token");
                    }
                    envelope.setSecureReplyURLKey(pin.getValue());
                }
                else
                {
                    envelope.createSecureReplyURLKey();
                    pin = null;
                }
            }
            catch (NoSuchAlgorithmException nsae)
            {
                // Failure to generate the secure reply key is error 106, the same code as a bad
                // numeric setting.
                throw new EnvelopeException((short) 106,
                        nsae,
                        messageId);
            }

            // TO

            Collection parserToAddresses = null;
            try
            {
                // Recipients are read back through the settings chain, so they include the client
                // addresses written into the message earlier. getParserAddresses never returns
                // null, which the addAll calls below rely on.
                parserToAddresses = getParserAddresses(settings, RecipientType.TO, "TO");
            }
            catch (AddressException addr)
            {
                throw new EnvelopeException((short) 102,
                        addr,
                        messageId);
            }

            // CC

            Collection parserCcAddresses = null;
            try
            {
                parserCcAddresses = getParserAddresses(settings, RecipientType.CC, "CC");
            }
            catch (AddressException addr)
            {
                throw new EnvelopeException((short) 103,
                        addr,
                        messageId);
            }

            // BCC

            Collection parserBccAddresses = null;
            try
            {
                parserBccAddresses = getParserAddresses(settings, RecipientType.BCC, "BCC");
            }
            catch (AddressException addr)
            {
                throw new EnvelopeException((short) 104,
                        addr,
                        messageId);
            }

            // FROM

            InternetAddress parserFromAddress = null;
            try
            {

                // Only the first From address is used for the bar and the logs.
                Address[] parserFromAddresses = settings.getFrom();
                if (parserFromAddresses != null && parserFromAddresses.length > 0)
                {
                    parserFromAddress = (InternetAddress) parserFromAddresses[0];
                }
                log.debug("Parser Address FROM: " + formatAddress(parserFromAddress));
            }
            catch (AddressException ae)
            {
                throw new EnvelopeException(
                        (short) 105,
                        ae,
                        messageId);
            }

            // REPLY-TO from the MimeMessage

            InternetAddress parserReplyToAddress = null;
            try
            {
                // Reply-To is read from the MIME message directly rather than through the settings
                // chain. Any failure is error 118.
                Address[] parserReplyToAddresses = mimeMessage.getReplyTo();
                if (parserReplyToAddresses != null && parserReplyToAddresses.length > 0)
                {
                    parserReplyToAddress = (InternetAddress) parserReplyToAddresses[0];
                }
                log.debug("Parser Address REPLY-TO: " + formatAddress(parserReplyToAddress));
            }
            catch (AddressException ae)
            {
                throw new EnvelopeException(
                        (short) 118,
                        ae,
                        messageId);
            }
            catch (MessagingException me)
            {
                throw new EnvelopeException(
                        (short) 118,
                        me,
                        messageId);
            }

            // To and Cc only; Bcc addresses are kept out of the visible list, which is used for
            // logging here.
            Vector parserVisibleRecipients = new Vector();
            parserVisibleRecipients.addAll(parserToAddresses);
            parserVisibleRecipients.addAll(parserCcAddresses);

            Vector allRecipients = null;
            // SMTP recipients, when given, alone define the recipient set, and a bad one is error
            // 101. Otherwise To, Cc and Bcc are combined; offline envelopes receive them at once,
            // registered ones in setRegistered. With SMTP recipients, an offline envelope does not
            // get setAllRecipients here.
            if (rcpts != null)
            {
                // RFC RCPT addresses
                //
                allRecipients = new Vector();
                try
                {
                    for (Iterator itr = rcpts.iterator(); itr.hasNext();)
                    {
                        allRecipients.add(new InternetAddress((String) itr.next()));
                    }
                }
                catch (AddressException e)
                {
                    throw new EnvelopeException((short) 101,
                            e,
                            messageId);
                }
            }
            else
            {
                // Recipients extracted from TO, CC, BCC headers
                //
                allRecipients = new Vector();
                allRecipients.addAll(parserVisibleRecipients);
                allRecipients.addAll(parserBccAddresses);

                if (!isRegistered())
                    envelope.setAllRecipients((InternetAddress[]) allRecipients.toArray(new InternetAddress[allRecipients.size()]));
            }

            // Either path must produce at least one recipient, or the build fails with error 100.
            if (allRecipients.size() == 0)
            {
                throw new EnvelopeException((short) 100,
                        "No message recipients provided",
                        messageId);
            }
            log.debug("allRecipients: " + formatAddresses(allRecipients));
            log.debug("allVisibleRecipients: " + formatAddresses(parserVisibleRecipients));

            try
            {
                // Any failure while adding the bar other than out-of-memory, including
                // EnvelopeExceptions, is wrapped as error 114.
                if (settings.isAddMessageBar())
                {
                    addMessageBar(envelope, settings, parserToAddresses, parserReplyToAddress,
                            parserFromAddress, parserCcAddresses, pin, mimeMessage);
                }
            }
            catch (OutOfMemoryError e)
            {
                log.error("Out of memory in LocalEnvelopeBuilder.build() when adding message bar",
                        e);
                throw e;
            }
            catch (Exception e)
            {
                throw new EnvelopeException(
                        (short) 114,
                        e,
                        messageId);
            }

            // Get Payload Transport token
            try
            {
                // Without a payload transport token the envelope is still built, only without
                // online opening. getGPTToken falls back to the key server token.
                envelope.setGPTToken(getGPTToken(settings));
            }
            catch (EnvelopeException ee)
            {
                log.info("Creating envelope without online opener functionality");
            }

            if (offlinePasswords.size() > 0)
            {
                log.debug("Creating offline envelope");
                // The combined list of caller-supplied and parsed passwords is handed back to the
                // envelope.
                envelope.setKeys((byte[][]) offlinePasswords.toArray(new byte[offlinePasswords.size()][]));
            }

            if (offlineSHAedPasswords.size() > 0)
            {
                log.debug("Creating offline envelope");
                envelope.setSHAedKeys((byte[][]) offlineSHAedPasswords.toArray(new byte[offlineSHAedPasswords.size()][]));
            }

            // Registered envelopes get keystore, tracking and token settings. EnvelopeExceptions
            // such as error 130 for a missing client type pass through unchanged; other failures
            // become error 112.
            if (isRegistered())
            {
                try
                {
                    log.debug("Creating Registered Envelope");
                    setRegistered(envelope, settings, allRecipients);
                }
                catch (OutOfMemoryError e)
                {
                    log.error("Out of memory in LocalEnvelopeBuilder.build() setting registered recipients", e);
                    throw e;
                }
                catch (EnvelopeException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    log.error("Unable to set registered envelope recipients", e);
                    throw new EnvelopeException((short) 112, e);
                }
            }

            // graphic.url is exposed to the document builder as graphicURL. A missing property
            // stores null.
            fieldMap.put("graphicURL", propertyMap.getProperty("graphic.url"));

            return envelope;
        }
        catch (Throwable t)
        {
            // Everything caught here is rethrown unchanged, so checked EnvelopeExceptions reach
            // build() even though createImpl declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Flags are written as 1 or 0: reply on, reply-all off, forward on gives Reply-Enabled=1,
     * Reply-All-Enabled=0, Forward-Enabled=1. Sensitivity and algorithms come from the envelope,
     * Key-Size appears only when it is not zero, and SSO is written as true or false.
     */
    public static ParameterMap createReplyOptionsMap(boolean replyEnabled,
                                                     boolean replyAllEnabled,
                                                     boolean forwardEnabled,
                                                     AndroidEnvBuilder envolope)
    {
        ParameterMap out = new ParameterMap();
        out.put("Reply-Enabled", replyEnabled ? "1" : "0");
        out.put("Reply-All-Enabled", replyAllEnabled ? "1" : "0");
        out.put("Forward-Enabled", forwardEnabled ? "1" : "0");
        out.put("Message-Sensitivity",
                Integer.toString(envolope.getMessageSensitivity()));

        String algorithms[][] = envolope.getAlgorithms();
        if (algorithms != null)
        {
            // The algorithm pairs are flattened by ChainedSettings, and each element is put under
            // the same algorithm key in order.
            String[] algorithm = ChainedSettings.flattenPairs(algorithms);
            for (int i = 0; i < algorithm.length; ++i)
            {
                out.put("algorithm", algorithm[i]);
            }
        }

        int keySize = envolope.getKeySize();
        if (keySize != 0)
        {
            // Stored as an Integer, unlike the string entries around it.
            out.put("Key-Size", new Integer(keySize));
        }
        out.put("SSO", Boolean.toString(envolope.getUseSSO()));
        return out;
    }

    /**
     * Encrypts with ARC4 through CryptoManager using the raw key bytes, then URL-encodes in mode
     * 1. Any failure except out-of-memory becomes a MessagingException carrying only the cause's
     * message.
     */
    private static String encryptWithKey(String data, byte[] password) throws MessagingException
    {
        try
        {
            data = CryptoManager.encrypt(password, "ARC4", data, false, true);
        }
        catch (OutOfMemoryError e)
        {
            log.error("Out of memory when encrypting with key", e);
            throw e;
        }
        catch (Exception e)
        {
            throw new MessagingException("Unable to encrypt data with key:" + e.getMessage());
        }
        return UrlCodec.encode(data, 1);
    }

    /**
     * Same as encryptWithKey but keyed by a Token; failures become EnvelopeException error 119.
     */
    private static String encryptWithToken(String data, Token pin) throws EnvelopeException
    {
        try
        {
            data = CryptoManager.encrypt(pin, "ARC4", data, false, true);
        }
        catch (OutOfMemoryError e)
        {
            log.error("Out of mempry when encrypting with token", e);
            throw e;
        }
        catch (Exception e)
        {
            throw new EnvelopeException((short) 119, "Unable to encrypt data with token:" + e.getMessage());
        }
        return UrlCodec.encode(data, 1);
    }

    /**
     * The one-argument forms keep personal names; they feed the encrypted Secure.* values and the
     * debug logs.
     */
    private static String formatAddress(InternetAddress address)
    {
        return formatAddress(address, true);
    }

    private static String formatAddress(InternetAddress address, boolean personal)
    {
        // null in gives null out, which addTemplateVariable treats as absent.
        if (address == null)
        {
            return null;
        }
        return formatAddresses(new InternetAddress[]{address}, personal);
    }

    private static String formatAddresses(Collection addresses)
    {
        return formatAddresses(addresses, true);
    }

    private static String formatAddresses(Collection addresses, boolean personal)
    {
        if (addresses == null)
        {
            return null;
        }
        // The elements must be InternetAddress instances; otherwise the typed toArray throws
        // ArrayStoreException.
        return formatAddresses((InternetAddress[]) addresses.toArray(new InternetAddress[addresses.size()]),
                personal);
    }

    private static String formatAddresses(InternetAddress[] addresses, boolean personal)
    {
        return InternetAddressUtil.formatAddresses(addresses, personal);
    }

    private TemplateConfig getBodyHTMLParameters(ChainedSettings settings)
    {
        // Reads the four bodytemplate.html.* settings, refreshed on each call, into a
        // TemplateConfig with an absolute file path.
        File bodyHTMLFile = new File(settings.getWithRefresh("bodytemplate.html.filename"));
        return new TemplateConfig(
                bodyHTMLFile.getAbsolutePath(),
                settings.getWithRefresh("bodytemplate.html.mimetype"),
                settings.getWithRefresh("bodytemplate.html.templateengine"),
                settings.getWithRefresh("bodytemplate.html.fileencoding"));
    }

    private TemplateConfig getBodyTextParameters(ChainedSettings settings)
    {
        // Mirror of the HTML variant for the bodytemplate.text.* settings.
        File bodyTextFile = new File(settings.getWithRefresh("bodytemplate.text.filename"));
        return new TemplateConfig(
                bodyTextFile.getAbsolutePath(),
                settings.getWithRefresh("bodytemplate.text.mimetype"),
                settings.getWithRefresh("bodytemplate.text.templateengine"),
                settings.getWithRefresh("bodytemplate.text.fileencoding"));
    }

    private Token getGPTToken(ChainedSettings settings) throws EnvelopeException
    {
        // gpt.token, when set, is parsed and given an alias from gpt.tokenalias, defaulting to
        // db@name:id; a token named t1 with id 7 defaults to db@t1:7. Without gpt.token the key
        // server token is used instead.
        String token = settings.getWithRefresh("gpt.token");
        if (token == null)
        {
            return getKeyServerToken(settings);
        }
        else
        {
            Token token2 = TokenFactory.getToken(token);
            String defaultAlias = "db@" + token2.getName() + ":" + token2.getId();

            String alias = settings.resolveStringOr("gpt.tokenalias", defaultAlias);

            token2.setTokenAlias(alias);
            return token2;
        }
    }

    private Token getKeyServerToken(ChainedSettings settings) throws EnvelopeException
    {
        // Same parsing and alias rules as getGPTToken, read from keyserver.token and
        // keyserver.tokenaliasname. Returns null when no token is configured, whether or not a
        // SessionId is present, and leaves it to callers to decide whether null is an error.
        Token pin = null;
        String token = settings.getWithRefresh("keyserver.token");
        if (token != null)
        {
            pin = TokenFactory.getToken(token);
            String defaultAlias = "db@" + pin.getName() + ":" + pin.getId();

            String alias = settings.resolveStringOr(KEYSERVER_TOKENALIAS_NAME, defaultAlias);
            pin.setTokenAlias(alias);
        }
        else if (getEnvelopeConfig().containsKey("SessionId"))
        {
            // nothing to do when only a session id is configured
        }
        return pin;
    }

    public static Vector getMessageAttachments(Vector contents, boolean includeLocalizations)
    {
        // Index-1 resources of type 1 or 3 are skipped when includeLocalizations is true. A
        // resource with flags -1 is kept and, in that mode, set to flags 5 in place on the
        // caller's object. One with bit 0x10 set is dropped. Everything else is kept in the
        // original order.
        Iterator itr = contents.iterator();
        Vector attachments = new Vector();
        while (itr.hasNext())
        {
            Resource r = (Resource) itr.next();
            // resource types: 1 = html body, 3 = text body
            if (includeLocalizations && r.getIndex() == 1 && (r.getType() == 1 || r.getType() == 3))
                continue;
            int flags = r.getFlags();
            if (flags == -1)
            {
                if (includeLocalizations)
                    r.setFlags(5);
            }
            else if ((flags & 0x10) != 0)
                continue;
            attachments.add(r);
        }
        return attachments;
    }

    private Resource getMessageBody(Vector contents, String type)
    {
        // the message bodies are the leading resources with index 1
        Resource found = null;
        // Scans only the leading run of index-1 resources and stops at the first other index. Type
        // 3 matches text/plain and type 1 matches text/html; with several matches the last one
        // wins, and no match returns null.
        for (Iterator it = contents.iterator(); it.hasNext();)
        {
            Resource next = (Resource) (it.next());
            if (next.getIndex() != 1)
                break;
            if (next.getType() == 3 &&
                    type.equalsIgnoreCase("text/plain"))
            {
                found = next;
            }
            if (next.getType() == 1 &&
                    type.equalsIgnoreCase("text/html"))
            {
                found = next;
            }
        }
        return found;
    }

    private String getMobileAddress()
    {
        // Delegates to impl, so it is only usable after createImpl has run, as it has by the time
        // build() calls it.
        return impl.getMobileAddress();
    }

    private Collection getParserAddresses(ChainedSettings settings, RecipientType type, String typeString) throws AddressException
    {
        // Always returns a Vector, empty when the settings resolve no recipients. typeString only
        // labels the debug line.
        Address[] parserAddresses = settings.resolveRecipients(type);
        Vector parserToAddresses2 = new Vector();
        if (parserAddresses != null)
        {
            for (int i = 0; i < parserAddresses.length; ++i)
            {
                parserToAddresses2.add(parserAddresses[i]);
            }
        }
        log.debug("Parser Addresses " + typeString.toUpperCase() + ": " + formatAddresses(parserToAddresses2));
        return parserToAddresses2;
    }

    private boolean isRegistered()
    {
        // Registered exactly when no offline password and no SHA'd password exists. Because
        // createImpl adds keys found in the parsed message, the answer can change from true to
        // false during a build.
        return offlinePasswords.size() == 0 && offlineSHAedPasswords.size() == 0;
    }

    private void setAdvanceProperties(Properties propertyMap, ChainedSettings settings,
                                      AndroidEnvBuilder envelope)
            throws EnvelopeException
    {
        // Check if this is a registered user
        //
        boolean isRegistered = isRegistered();

        // Walks every property name, including defaults of the Properties object, and acts only on
        // names it knows. Many known names are accepted without action. Coded names take their
        // value from settings.getWithRefresh, while application.* values are read straight from
        // propertyMap.
        for (Enumeration e = propertyMap.propertyNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();

            Integer code = (Integer) propertiesMap.get(name);
            //***************************************************************************
            // Overrides for Default Module Properties
            //***************************************************************************
            if (code != null)
            {
                String value = settings.getWithRefresh(name);

                // The long run of cases below is a deliberate no-op: those names are read
                // elsewhere through the settings.
                switch (code.intValue())
                {
                    case CODE_ADD_MESSAGEBAR:
                    case CODE_MESSAGEBAR_FILENAME:
                    case CODE_MESSAGEBAR_MIMETYPE:
                    case CODE_MESSAGEBAR_TEMPLATEENGINE:
                    case CODE_MESSAGEBAR_FILEENCODING:
                    case CODE_MESSAGEBAR_HELPHOST:
                    case CODE_MESSAGEBAR_LOGO_URL:
                    case CODE_MESSAGEBAR_LOGO_HREF:
                    case CODE_MESSAGEBAR_REPLY_ENABLED:
                    case CODE_MESSAGEBAR_REPLY_ALL_ENABLED:
                    case CODE_MESSAGEBAR_FORWARD_ENABLED:
                    case CODE_MESSAGEBAR_SECURE_REPLY_URL:
                    case CODE_BODYTEMPLATE_TEXT_FILENAME:
                    case CODE_BODYTEMPLATE_TEXT_MIMETYPE:
                    case CODE_BODYTEMPLATE_TEXT_TEMPLATEENGINE:
                    case CODE_BODYTEMPLATE_TEXT_FILEENCODING:
                    case CODE_BODYTEMPLATE_HTML_FILENAME:
                    case CODE_BODYTEMPLATE_HTML_MIMETYPE:
                    case CODE_BODYTEMPLATE_HTML_TEMPLATEENGINE:
                    case CODE_BODYTEMPLATE_HTML_FILEENCODING:
                    case CODE_EXTERNAL_SECURE_URL:
                    case CODE_EXTERNAL_UNSECURE_URL:
                    case CODE_INTERNAL_URL:
                    case CODE_OPEN_IN_SAME_WINDOW:
                    case CODE_KEYSERVER_TOKEN:
                    case CODE_EMBED_KEY_IN_ENVELOPE:
                    case CODE_GPT_BASEURL:
                    case CODE_GPT_TOKEN:
                    case CODE_GPT_TOKENALIAS:
                    case CODE_MESSAGE_SENSITIVITY:
                    case CODE_ENVELOPE_PROFILE_NAME:
                    case CODE_CACHE_SESSION_KEY:
                    case CODE_CRYPT_COMPRESSION:
                    case CODE_DATE_FORMAT:
                    case CODE_ENCRYPT_CACHED_SESSION_KEY:
                    case CODE_EXPIRATION_DATE:
                    case CODE_ENVELOPE_SIGNED:
                    case CODE_KEY_SIZE:
                    case CODE_LOCALE:
                    case CODE_MAX_BAD_PASSWORDS:
                    case CODE_PAYLOAD_NAME:
                    case CODE_PLAIN_COMPRESSION:
                    case CODE_PREFIX:
                    case CODE_READ_NOTIFICATION_DATE:
                    case CODE_SEND_RETURN_RECEIPT:
                    case CODE_SUPPRESS_APPLET_FOR_OPEN:
                    case CODE_TIME_FORMAT:
                    case CODE_USER_KEY_NAME:
                    case CODE_SECURE_REPLY_TOKEN:
                    case CODE_USE_SCRIPT:

                    case CODE_OPEN_OFFLINE_CHECKBOX:
                    case CODE_REMEMBER_USER_KEY_CHECKBOX:
                    case CODE_REMEMBER_ENVELOPE_KEY_CHECKBOX:
                    case CODE_REMEMBER_ME_CHECKBOX:
                    case CODE_AUTO_OPEN_CHECKBOX:

                    case CODE_USE_GET_FOR_GPT:

                    case CODE_IMAGE_PROFILE_NAME:

                        break;

                    case CODE_PASSWORD_EXPIRED_URL:
                        // Applied whether or not the envelope is registered.
                        envelope.setPasswordExpiredURL(value);
                        break;

                    case CODE_KEYSERVER_EXTERNAL_URL:
                        // The key server location settings apply only to registered envelopes and
                        // are ignored for offline ones. External URL values pass through
                        // EnvelopeConfigLoader.hostPortOf first.
                        if (isRegistered)
                        {
                            envelope.setKeyServerHost(EnvelopeConfigLoader.hostPortOf(value));
                        }
                        break;

                    case CODE_KEYSERVER_PROXY:
                        if (isRegistered)
                        {
                            envelope.setKeyServerProxy(value);
                        }
                        break;

                    case CODE_KEYSERVER_INTERNAL_URL:
                        if (isRegistered)
                        {
                            envelope.setInternalKeyServerURL(value);
                        }
                        break;

                    case CODE_ENROLLMENT_URL:
                        envelope.setEnrollmentURL(value);
                        break;

                    case CODE_ACCOUNT_ID:
                        envelope.setAccountId(value);
                        break;

                    case CODE_AUTHENTICATION_PROVIDER:
                        envelope.setAuthenticationProviderName(value);
                        break;

                    case CODE_GET_PAYLOAD_TRANSPORT:
                        // Boolean.valueOf yields true only for the text true in any case; anything
                        // else, including null, is false.
                        envelope.setGETPayloadTransport(Boolean.valueOf(value));
                        break;

                    case CODE_IDENTITY:
                        envelope.setIdentity(value);
                        break;

                    case CODE_INLINE_HTML:
                        envelope.setInlineHTML(Boolean.valueOf(value));
                        break;

                    case CODE_JCE_PROVIDER:
                        envelope.setJCEProvider(value);
                        break;

                    case CODE_LOOKUP_NAME:
                        envelope.setLookupName(value);
                        break;

                    case CODE_MASTER_KEY_BASE:
                        envelope.setMasterKeyBase(value);
                        break;

                    case CODE_OPENER_URL:
                        envelope.setOpenerHost(EnvelopeConfigLoader.hostPortOf(value));
                        break;

                    case CODE_REGISTRATION_URL:
                        envelope.setRegistrationURL(value);
                        break;

                    case CODE_RID:
                        envelope.setRID(value);
                        break;

                    case CODE_SECURE_REPLY_URL:
                        envelope.setSecureReplyHost(EnvelopeConfigLoader.hostPortOf(value));
                        break;

                    case CODE_SIGNER_INFO_PRIVATE_KEY:
                        try
                        {
                            // The value is a URL whose content is read fully and decoded as a
                            // PKCS#8 RSA private key. Any read or key error is error 119.
                            byte[] key = FileUtils.readUrl(value);

                            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);

                            envelope.setSignerInfo(KeyFactory.getInstance("RSA")
                                    .generatePrivate(keySpec));
                        }
                        catch (Exception e1)
                        {
                            throw new EnvelopeException((short) 119, e1);
                        }

                        break;

                    case CODE_AUTH_FRAME_URL:
                        envelope.setAuthFrameURL(value);
                        break;
                    default:
                        // Check for algorithms
                        //
                        if (name.startsWith("algorithm."))
                        {
                            try
                            {
                                envelope.setAlgorithm(AndroidEnvBuilder.getOperation(name.substring("algorithm.".length())), value);
                            }
                            catch (NoSuchAlgorithmException e1)
                            {
                                throw new EnvelopeException((short) 117,
                                        e1);
                            }
                        }
                        else
                        {
                            // Possible Error - property defined in map, but not handled
                            log.warn("Unknown property \"" + name + "=" + value + "\"");
                        }
                        break;
                }
                // Coded names never reach the application prefix check below.
                continue;
            }


            //***************************************************************************
            // Custom application properties
            if (name.startsWith(APPLICATION_PREFIX))
            {
                // application.* entries go to fieldMap without the prefix. Names that are neither
                // coded nor application-prefixed are ignored.
                fieldMap.put(name.substring(APPLICATION_PREFIX_LENGTH),
                        propertyMap.getProperty(name));
                continue;
            }

            //***************************************************************************
            // Other properties are ignored
        }
    }

    /**
     * Sets the given text as the message body of the given type.
     *
     * @param contents the message resources
     * @param newBody the new message body
     * @param type the body type, plain or html
     * @param origEncoding the requested encoding
     */
    private void setMessageBody(Vector contents, String newBody, String type,
                                String origEncoding)
    {
        // resource types: 3 = text body, 1 = html body
        int t = -1;
        // The body type maps to resource type 3 for plain text or 1 for HTML; any other type
        // returns without changing anything.
        if (type.equals("text/plain"))
            t = 3;
        else if (type.equals("text/html"))
            t = 1;
        else
            return;

        String encoding = null;
        // Only US-ASCII and ISO-8859-1 are kept as they are; any other charset name, UTF-16 for
        // example, becomes UTF-8.
        if (origEncoding.equalsIgnoreCase("US-ASCII")
                || origEncoding.equalsIgnoreCase("ISO-8859-1"))
            encoding = origEncoding;
        else
            encoding = "UTF-8";

        boolean removed = false;
    second_loop:
        for (Iterator it = contents.iterator(); it.hasNext();)
        {
            // Walks the leading index-1 resources. The body of the matching type gets the new
            // content, type 1 and its getName2 value plus .txt or .html. The other body type is
            // removed through the iterator. Any non-body index-1 resource sets removed.
            Resource r = (Resource) (it.next());
            if (r.getIndex() != 1)
                break second_loop;
            if (r.getType() == t)
            {
                r.setContentString(newBody, encoding);
                r.setType(1);
                String name = r.getName2();
                if (name != null)
                {
                    if (t == 3)
                        r.setName(name + ".txt");
                    else if (t == 1)
                        r.setName(name + ".html");
                }
            }
            else if (r.getType() == 1
                    || r.getType() == 3)
            {
                // remove the other message bodies
                it.remove();
            }
            else
                removed = true;
        }

        // When a non-body resource shares index 1, a new resource of type t holding the new body
        // is inserted at position 0. Then every resource's index, the new one included, is
        // increased by one.
        if (removed)
        {
            // insert the new body in front and shift the indexes of all resources
            //
            int idx = 0;
            contents.add(idx, new Resource(null,
                    t,
                    "",
                    "",
                    -1,
                    newBody,
                    encoding,
                    0));
            for (Iterator it = contents.iterator(); it.hasNext();)
            {
                Resource r = (Resource) it.next();
                int index = r.getIndex();
                r.setIndex(index + 1);
            }
        }
    }

    private void setRegistered(AndroidEnvBuilder envelope, ChainedSettings settings, Vector realAllRecipients)
            throws EnvelopeException
    {
        // Switches the envelope to registered mode: keystore use and update on, no hardener, a
        // tracking id from the current time in milliseconds, and no lookup name. The key server
        // token and its alias are set only when one is configured.
        envelope.setUpdateKeystore(true);
        envelope.setUseKeystore(true);
        envelope.setHardenerName(null);
        envelope.setTrackingId(Long.toString(System.currentTimeMillis()));

        Token pin = getKeyServerToken(settings);
        if (pin != null)
        {
            envelope.setKeyServerToken(pin);
            envelope.setServerTokenAlias(pin.getTokenAlias());
        }
        envelope.setLookupName(null);
        // The full recipient list supplied by createImpl is set here, even when it came from SMTP
        // recipients.
        envelope.setAllRecipients((InternetAddress[]) realAllRecipients.toArray(new InternetAddress[realAllRecipients.size()]));

        envelope.setMessageSource("SDK");

        // A client type must have been set through the parent class before build(); otherwise
        // error 130.
        if (StringConversion.isEmpty(getClientType()))
        {
            throw new EnvelopeException((short) 130,
                    "Client type is not set. Method EnvelopeBuilder.setClientType() not " +
                            "called?");
        }

        envelope.setClientType(getClientType());
    }

    private Collection toInternetAddresses(Properties propertyMap, Collection addresses,
                                           short errorToThrow, String addressType)
            throws EnvelopeException
    {
        // A null input returns null and leaves the property untouched. A non-null input, even an
        // empty one, writes the formatted list (or an empty string when formatting gives null)
        // under the lower-cased type name, such as to. Any parse failure is reported with the
        // caller's error code.
        Vector internetAddresses = null;
        try
        {
            if (addresses != null)
            {
                internetAddresses = new Vector();
                for (Iterator itr = addresses.iterator(); itr.hasNext(); )
                {
                    String addr = (String) itr.next();
                    internetAddresses.add(new InternetAddress(addr));
                }
            }

            if (internetAddresses == null)
            {
                log.debug("From client: " + addressType.toUpperCase() + " not specified");
            }
            else
            {
                String serialized = formatAddresses(internetAddresses);
                log.debug("From client: " + addressType.toUpperCase() + " = " + serialized);
                if (serialized == null)
                {
                    propertyMap.setProperty(addressType.toLowerCase(), "");
                }
                else
                {
                    propertyMap.setProperty(addressType.toLowerCase(), serialized);
                }
            }
            return internetAddresses;
        }
        catch (OutOfMemoryError e)
        {
            log.error("Out of memory in LocalEnvelopeBuilder.toInternetAddresses()", e);
            throw e;
        }
        catch (Exception e)
        {
            throw new EnvelopeException(errorToThrow, e);
        }
    }

    public void addBCC(String bcc)
    {
        // Each adder appends through addEmail; the strings are not parsed until createImpl runs.
        this.bccArgs = addEmail(bccArgs, bcc);
    }

    public void addCC(String cc)
    {
        this.ccArgs = addEmail(ccArgs, cc);
    }

    public void addOfflineEnvelopePassword(String password)
    {
        // Stored as UTF-8 bytes. Any non-null password, even an empty one, makes the envelope
        // offline.
        if (password != null)
            offlinePasswords.add(StringConversion.stringToBytes(password, "UTF-8"));
    }

    public void addOfflineEnvelopeSHAedPassword(byte[] password)
    {
        // The pre-hashed bytes are added by reference and also make the envelope offline.
        if (password != null)
            offlineSHAedPasswords.add(password);
    }

    public void addSMTPRecipient(String rcpt)
    {
        // Once any SMTP recipient is added, createImpl ignores header recipients when building the
        // recipient set.
        this.rcpts = addEmail(rcpts, rcpt);
    }

    public void addTo(String to)
    {
        this.toArgs = addEmail(toArgs, to);
    }

    public EnvelopeInfo build()

    {
        // highest level of exception handling.
        //
        String messageId = null;
        try
        {
            // Creates the envelope on the first call only; build() never throws, because every
            // Throwable is turned into an EnvelopeInfoImpl.
            if (impl == null)
            {
                impl = createImpl();
            }

            // Applied on every build, after createImpl has run.
            if (mobileAddress != null)
                impl.setMobileAddress(mobileAddress);

            // retrieve message id

            messageId = impl.getMessageID();
            log.debug("Message ID = " + messageId);

            // With a login session, a non-zero login status is returned as the result, and a
            // sender who is not the session user yields error 30. No document is built in either
            // case.
            if (hasLoginSession())
            {
                short loginStatus = getLoginStatus();
                if (loginStatus != 0)
                    return new EnvelopeInfoImpl(this, messageId,
                            loginStatus,
                            this.attachmentName,
                            getLoginStatusMessage());

                if (!isSessionUser(impl.getSender()))
                {
                    return new EnvelopeInfoImpl(this, messageId,
                            (short) 30,
                            this.attachmentName,
                            EnvelopeErrors.ERROR_MESSAGES[30]);
                }
            }

            // Values offered to both the main and the fallback templates: attachment name, mobile
            // address, external key server URL, service name and, when known, the profile name.
            Map map = new HashMap();
            map.put("AttachmentName", attachmentName);
            map.put("MOBILE_EMAIL", getMobileAddress());

            map.put("HTTPS_URL", getEnvelopeConfig().getProperty("keyserver.externalurl"));
            map.put("FULL_SERVICE_NAME", NotificationBranding.getServiceName());

            if (this.profileName != null)
                map.put("ProfileName", this.profileName);


            // Localized mode builds one EnvelopeDataImpl per template ref, each with its own value
            // list. Otherwise a single document carries all envelope recipients, with no
            // exclusions and without personal names.
            if (this.localize)
            {
                TemplateRef templates[] = impl.buildSecureDocuments(fieldMap);
                EnvelopeData envelopes[] = new EnvelopeData[templates.length];
                for (int i = 0; i < templates.length; i++)
                {
                    envelopes[i] = new EnvelopeDataImpl(templates[i].getName(),
                            templates[i].getValues(),
                            templates[i].getType().getBytes("UTF-8"),
                            templates[i].getDescription(),
                            templates[i].getFallbackTemplate().fill(map),
                            templates[i].getTemplate().fill(map));
                }
                return new EnvelopeInfoImpl(this, messageId, envelopes, attachmentName);
            }
            else
            {
                TemplateRef ref = impl.buildSecureDocument(fieldMap);
                EnvelopeDataImpl envelope = new EnvelopeDataImpl(ref.getName(),
                        InternetAddressUtil.formatAddressStrings(InternetAddressUtil.excludeAddresses(impl.getAllRecipients(), null), false),
                        ref.getType().getBytes("UTF-8"), ref.getDescription(),
                        ref.getFallbackTemplate().fill(map),
                        ref.getTemplate().fill(map));
                return new EnvelopeInfoImpl(this,
                        messageId,
                        envelope,
                        attachmentName);
            }
        }
        catch (PostxException pe)
        {
            // A negative error code is remapped: an HTTP connection failure underneath gets its
            // own result, and anything else becomes 109.
            short code = (short) (int) pe.getErrorCode();
            if (code < 0)
            {
                Throwable cause = pe.getCause();
                if (cause instanceof HttpConnectionException)
                {
                    return new EnvelopeInfoImpl(this, (HttpConnectionException) cause);
                }
                code = 109;
            }
            log.error("Keyserver Exception - " + code, pe);
            return new EnvelopeInfoImpl(this, pe, code, messageId);
        }
        catch (OutOfMemoryError e)
        {
            log.error("Out of memory in LocalEnvelopeBuilder.build() building envelope", e);
            // Out-of-memory anywhere in the build is reported as code 666.
            return new EnvelopeInfoImpl(this,
                    e,
                    (short) 666,
                    messageId);
        }
        catch (EnvelopeException e)
        {
            // An EnvelopeException is reported with its own code and message.
            return new EnvelopeInfoImpl(this, e);
        }
        catch (Throwable err)
        {
            log.error("Unable to build envelope", err);
            return new EnvelopeInfoImpl(this,
                    err,
                    (short) 109,
                    messageId);
        }
    }

    @Override
    protected Map getClassAttributes()
    {
        // Adds this builder's session inputs, including the offline password lists and the cached
        // impl, to the parent's attribute map.
        Map out = super.getClassAttributes();
        out.put("fromArg", fromArg);
        out.put("toArg", toArgs);
        out.put("ccArgs", ccArgs);
        out.put("bccArgs", bccArgs);
        out.put("mimeMessage", mimeMessage);
        out.put("offlinePasswords", offlinePasswords);
        out.put("offlineSHAedPasswords", offlineSHAedPasswords);
        out.put("impl", impl);
        return out;
    }

    public void setEnvelopePropertyFile(String envelopePropertyFile) throws EnvelopeException
    {
        // Delegates to the parent; createImpl reads the resulting configuration through
        // getEnvelopeConfig.
        setEnvelopeConfigFile(envelopePropertyFile);
    }

    public void setFlags(int flags)
    {
        // Must be set before setMimeMessage(byte[]) to take effect, because the flags are read
        // only there.
        this.flags = flags;
        log.debug("Setting flags to " + this.flags);
    }

    public void setFrom(String from)
    {
        // null and empty both mean remove the From header. Only a builder that never calls setFrom
        // after start() keeps the original header.
        if (from == null || from.length() == 0)
        {
            fromArg = "";
        }
        else
        {
            fromArg = from;
        }
    }

    public void setLocalizeEnvelopes(boolean localize)
    {
        this.localize = localize;
    }

    public void setMimeMessage(MimeMessage message)
            throws EnvelopeException
    {
        // A null message is rejected with error 115. The message must be set before build(),
        // because createImpl reads it without a null check.
        if (message == null)
            throw new EnvelopeException((short) 115,
                    "A Mime Message can not be null");
        mimeMessage = message;
    }

    public void setMimeMessage(byte[] clearText)
            throws EnvelopeException
    {
        // Build a MIME Message
        //
        MimeMessage mimeMessage = null;
        log.debug("Setting mime message using flags = " + flags);
        // null bytes skip parsing and end in the overload's error 115.
        if (clearText != null)
        {
            // flag 1: the message is dot-escaped
            if ((flags & 1) != 0)
            {
                log.debug("Performing dot-stripping of mime message");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayInputStream in = new ByteArrayInputStream(clearText);
                try
                {
                    // Copies the whole input, bounded by its length, into out. On an IOException
                    // the original bytes are parsed unchanged.
                    MailUtil.copyBounded(in, clearText.length, out);
                    clearText = out.toByteArray();
                    out.close();
                    in.close();
                }
                catch (IOException e)
                {
                    log.error("IO Exception from a byte array?  This should not happen", e);
                }

            }
            try
            {
                ByteArrayInputStream inputText = new ByteArrayInputStream(clearText);
                // Parsed with a null Session, so no session properties affect parsing. Any failure
                // except out-of-memory is error 115.
                mimeMessage = new MimeMessage(null, inputText);
                inputText.close();
            }
            catch (OutOfMemoryError e)
            {
                log.error("Out of memory parsing mime message", e);
                throw e;
            }
            catch (Exception e)
            {
                throw new EnvelopeException((short) 115,
                        e);
            }
        }
        setMimeMessage(mimeMessage);
    }

    public void setMobileAddress(String mobileAddressList)
    {
        this.mobileAddress = mobileAddressList;
    }

    @Override
    public void start()

    {
        // Resets all per-message state so the builder can be reused. flags and mobileAddress
        // survive, so set them again if they should change.
        super.start();
        rcpts = null;
        fromArg = null;
        toArgs = null;
        ccArgs = null;
        bccArgs = null;
        mimeMessage = null;
        offlinePasswords.clear();
        offlineSHAedPasswords.clear();
        fieldMap.clear();
        impl = null;
        attachmentName = null;
        localize = false;
        this.profileName = null;
    }

    // Rethrows any throwable unchanged, including checked exceptions, so build() can report it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the throwable leaves unchanged and unwrapped. The
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Envelope builder that takes HTTP parameters, proxy and session settings from the
     * enclosing builder's configuration.
     */
    public class SDKEnvelopeBuilder extends AndroidEnvBuilder
    {
        /**
         * Set by createImpl from the settings' From addresses; getSender formats it without
         * personal names for the login session check.
         */
        public Address[] sender = null;

        public SDKEnvelopeBuilder()
        {
            super();
        }

        @Override
        public Map encryptMap(Map map, String address)
        {
            Map encryptedMap;
            // With a trafficKey in the configuration, the whole map is serialized, ARC4-encrypted
            // with the key's bytes and Base64-encoded into a single encryptedData entry. Without
            // one the parent's encryption applies, and address is used only there.
            String trafficKey = AndroidEnvelopeBuilder.this.getEnvelopeConfig().getProperty("trafficKey");
            if (trafficKey != null)
            {
                String encoded;
                byte[] data = ParameterMap.serialize(map);
                byte[] key = StringConversion.stringToBytes(trafficKey);
                data = CryptoManager.encrypt(key, "ARC4", data, false, true);
                encoded = StringConversion.encodeBase64(data);
                encryptedMap = new HashMap();
                encryptedMap.put("encryptedData", encoded);
            }
            else
            {
                encryptedMap = super.encryptMap(map, address);
            }
            return encryptedMap;
        }

        @Override
        protected Map getHttpParameters()
        {
            Map out;
            try
            {
                // The outer builder's configuration wins. An EnvelopeException from it falls back
                // to the parent defaults.
                out = AndroidEnvelopeBuilder.this.getHttpParameters();
            }
            catch (EnvelopeException ee)
            {
                out = super.getHttpParameters();
            }
            return out;
        }

        @Override
        protected Proxy getProxy()
        {
            Proxy proxy;
            try
            {
                // Same fallback rule as getHttpParameters: the outer proxy, or the parent's proxy
                // when configuration lookup fails.
                proxy = AndroidEnvelopeBuilder.this.getProxy();
            }
            catch (EnvelopeException ee)
            {
                proxy = super.getProxy();
            }
            return proxy;
        }

        public String getSender()
        {
            // Formats the sender without personal names for comparison with the login session
            // user.
            return InternetAddressUtil.formatAddresses(sender, false);
        }

        @Override
        protected void setKeyServerParams(KeyServerClient client)
        {
            // The parent parameters are set first. A session id, together with the aus parameter,
            // is added only when the configuration has both SessionId and trafficKey. A
            // configuration error is only logged.
            super.setKeyServerParams(client);

            // HTTP Session Info...
            //
            try
            {
                Properties envelopeConfig = AndroidEnvelopeBuilder.this.getEnvelopeConfig();

                String sessionID = envelopeConfig.getProperty("SessionId");
                if (sessionID != null && envelopeConfig.containsKey("trafficKey"))
                {
                    client.setSessionID(sessionID);
                    client.addParameter("aus", "postx");
                }
            }
            catch (EnvelopeException e)
            {
                AndroidEnvelopeBuilder.log.debug("Unable to SDK envelope configuration", e);
            }
        }

    }

}
