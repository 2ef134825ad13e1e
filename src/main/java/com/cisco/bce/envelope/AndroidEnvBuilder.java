/*
 * Writes one secure envelope through a fixed order of calls. parseEnvelope loads the parts,
 * password keys, algorithms, locale and compression switches from a ChainedSettings; the setters
 * then add the message id, recipients, tokens and key server details; and buildSecureDocument or
 * buildSecureDocuments produces the page. Parts marked secure go into one buffer, encrypted under
 * a key derived from a random message key and a salt, while the others go into a clear buffer that
 * carries only a digest. Each password slot wraps the message key, and with no slots the key is
 * registered at the key server instead.
 */
package com.cisco.bce.envelope;

import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.envelope.EnvelopeTextCache;
import com.norsarix.envelope.LocalizedTextSource;
import com.norsarix.envelope.TemplateRef;
import com.norsarix.envelope.impl.EnvelopeSettings;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.exception.PostxException;
import com.norsarix.htmlres.CryptoConfig;
import com.norsarix.htmlres.Resource;
import com.norsarix.mail.internet.ChainedSettings;
import com.norsarix.sec.CryptoManager;
import com.norsarix.sec.CryptoUtils;
import com.norsarix.sec.algorithms.AES;
import com.norsarix.sec.algorithms.ARC4;
import com.norsarix.sec.token.Token;
import com.norsarix.templateengine.registry.EmailTemplate;
import com.norsarix.templateengine.registry.TemplateConfig;
import com.norsarix.util.Base64Util;
import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.JsonCodec;
import com.norsarix.util.ParameterMap;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UrlCodec;
import com.norsarix.util.aj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Builds one secure envelope: reads the message parts and offline keys from the settings,
 * encrypts them under a fresh message key, hands that key to the key server for a registered
 * envelope, and writes the envelope page that EnvelopeDecoder reads back.
 */
public class AndroidEnvBuilder extends EnvelopeSettings
{
    private static final Logger log = Logger.getLogger(AndroidEnvBuilder.class);

    /** Characters of payload JSON carried by one image reference of the page. */
    private static final int CHUNK = 1024;

    /**
     * Sent as msgID in the payload and as m to the key server; it stays null until setMessageID
     * runs.
     */
    private String messageID;
    /**
     * Taken once at construction; register sends it as createDate in milliseconds.
     */
    private final Date date = new Date();
    /**
     * keys hold base64-encoded password keys that are decoded before use, while shaedKeys are used
     * as they are. Both become password slots.
     */
    private byte[][] keys;
    private byte[][] shaedKeys;
    private Vector toc;
    /**
     * Filled on the first getCorrectedToc call and kept. parseEnvelope does not clear it, so one
     * builder serves one message.
     */
    private Vector correctedToc;
    private ChainedSettings settings;
    /**
     * Stays -1 until setMessageSensitivity runs, and is sent as a decimal string either way.
     */
    private int messageSensitivity = -1;
    /**
     * Read from getDefaultPriority; it goes to every ARC4 engine and into the ARC4 parameter
     * entries of the payload.
     */
    private int keySize;
    private boolean useSSO;
    private String accountId;
    private byte[] secureReplyURLKey;
    private InternetAddress[] allRecipients;
    private String mobileAddress;
    private EmailTemplate messageBarTemplateHelper;
    private TemplateConfig messageBarTemplateParameters;
    private Map messageBarVariables;
    private boolean addMessageBar;
    private Token gptToken;
    private Token keyServerToken;
    private String serverTokenAlias;
    private boolean updateKeystore;
    private boolean useKeystore;
    private String trackingId;
    private String lookupName;
    private String messageSource;
    private String clientType;
    private String keyServerHost;
    private String openerHost;
    private String passwordExpiredURL;
    /**
     * Setters that have no field of their own store their values here under fixed keys.
     */
    private final Map urls = new HashMap();
    /**
     * Default until parseEnvelope takes the locale from the settings. It picks the date formats,
     * the localeUI entry and the TemplateRef name.
     */
    private Locale locale = Locale.US;
    private String dateFormat;
    private String timeFormat;
    /**
     * A value of 1 compresses that buffer before its digest and encryption and adds the matching
     * flag to the payload; any other value leaves the buffer as it is.
     */
    private int cryptCompression;
    private int plainCompression;
    /**
     * Set only by register, so it stays null for envelopes that have password slots.
     */
    private String sessionId;

    public AndroidEnvBuilder()
    {
        super();
    }

    public static int getOperation(String name) throws NoSuchAlgorithmException
    {
        // An unknown name comes back as the checked NoSuchAlgorithmException instead of the
        // unchecked IllegalArgumentException.
        try
        {
            return CryptoConfig.getOperationIndex(name);
        }
        catch (IllegalArgumentException e)
        {
            throw new NoSuchAlgorithmException(name);
        }
    }

    // ----------------------------------------------------------------- message

    public void setMessageID(String messageID) { this.messageID = messageID; }
    public String getMessageID() { return messageID; }
    public Date getDate() { return date; }

    public DateFormat createDateTimeFormat(boolean time)
    {
        // A pattern from the settings wins: for example, a dateFormat of "dd.MM.yyyy" gives a
        // SimpleDateFormat with that pattern in the locale. With no pattern, the locale's short
        // time or medium date format is used.
        String pattern = time ? timeFormat : dateFormat;
        if (pattern != null)
            return new SimpleDateFormat(pattern, locale);
        return time ? DateFormat.getTimeInstance(DateFormat.SHORT, locale)
                : DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    }

    /**
     * Takes the message parts, offline keys and envelope options from the settings chain.
     */
    public void parseEnvelope(ChainedSettings settings) throws Exception
    {
        // Must run before building, because writePage, register and getSender read these settings,
        // and writePage throws a NullPointerException when they are null.
        this.settings = settings;
        toc = settings.getContents();
        keys = settings.getBytesMatrix();
        shaedKeys = settings.getAltBytesMatrix();
        String[][] pairs = settings.getPairs();
        // Without pairs, the algorithm table stays as EnvelopeSettings already holds it.
        if (pairs != null)
            setAlgorithms(pairs);
        keySize = settings.getDefaultPriority();
        useSSO = settings.resolveRetry(false);
        locale = settings.getLocale();
        // A null format here makes createDateTimeFormat fall back to the locale's own format.
        dateFormat = settings.resolveString((String) null);
        timeFormat = settings.resolveVerbose((String) null);
        cryptCompression = settings.getIntValue();
        plainCompression = settings.getSecondInt();
    }

    public byte[][] getKeys() { return keys; }
    public byte[][] getSHAedKeys() { return shaedKeys; }
    public void setKeys(byte[][] keys) { this.keys = keys; }
    public void setSHAedKeys(byte[][] keys) { this.shaedKeys = keys; }

    public void setMessageSensitivity(int sensitivity) { this.messageSensitivity = sensitivity; }
    public int getMessageSensitivity() { return messageSensitivity; }
    public int getKeySize() { return keySize; }
    public boolean getUseSSO() { return useSSO; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getAccountId() { return accountId; }

    public byte[] getSecureReplyURLKey() { return secureReplyURLKey; }
    public void setSecureReplyURLKey(byte[] key) { this.secureReplyURLKey = key; }

    public void createSecureReplyURLKey() throws NoSuchAlgorithmException
    {
        // Twenty fresh random bytes; a second call replaces the first key.
        secureReplyURLKey = random(20);
    }

    public void setAllRecipients(InternetAddress[] recipients) { this.allRecipients = recipients; }
    public InternetAddress[] getAllRecipients() { return allRecipients; }
    public void setMobileAddress(String mobileAddress) { this.mobileAddress = mobileAddress; }
    public String getMobileAddress() { return mobileAddress; }

    /** The sender as the settings name it. */
    public String getSender()
    {
        try
        {
            // With no settings, a null address list goes to formatAddresses. Any exception while
            // formatting yields null, which register then sends as from.
            Address[] from = settings == null ? null : settings.getFrom();
            return InternetAddressUtil.formatAddresses(from, false);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // ----------------------------------------------------------------- message bar

    public Vector getCorrectedToc()
    {
        // Derived once from toc and reused by every later build.
        if (correctedToc == null)
            correctedToc = AndroidEnvelopeContentBuilder.getCorrectedTOC(toc, 1);
        return correctedToc;
    }

    public void setMessageBarTemplateHelper(EmailTemplate helper) { this.messageBarTemplateHelper = helper; }
    public void setMessageBarTemplateParameters(TemplateConfig params) { this.messageBarTemplateParameters = params; }
    public void setMessageBarVariables(Map variables) { this.messageBarVariables = variables; }
    public void setAddMessageBar(boolean addMessageBar) { this.addMessageBar = addMessageBar; }

    // ----------------------------------------------------------------- tokens and key server

    public void setGPTToken(Token token) { this.gptToken = token; }
    public void setKeyServerToken(Token token) { this.keyServerToken = token; }
    public void setServerTokenAlias(String alias) { this.serverTokenAlias = alias; }
    public void setUpdateKeystore(boolean update) { this.updateKeystore = update; }
    public void setUseKeystore(boolean use) { this.useKeystore = use; }
    public void setHardenerName(String name) { urls.put("hardener", name); }
    public void setTrackingId(String trackingId) { this.trackingId = trackingId; }
    public void setLookupName(String lookupName) { this.lookupName = lookupName; }
    public void setMessageSource(String source) { this.messageSource = source; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public void setPasswordExpiredURL(String url) { this.passwordExpiredURL = url; }
    public void setKeyServerHost(String hostPort) { this.keyServerHost = hostPort; }
    public void setKeyServerProxy(String proxy) { urls.put("keyserver.proxy", proxy); }
    public void setInternalKeyServerURL(String url) { urls.put("keyserver.internal", url); }
    public void setEnrollmentURL(String url) { urls.put("enrollment", url); }
    public void setAuthenticationProviderName(String name) { urls.put("authprovider", name); }
    public void setGETPayloadTransport(Boolean enabled) { urls.put("gpt", enabled); }
    public void setIdentity(String identity) { urls.put("identity", identity); }
    public void setInlineHTML(Boolean inline) { urls.put("inlinehtml", inline); }
    public void setJCEProvider(String provider) { urls.put("jceprovider", provider); }
    public void setMasterKeyBase(String base) { urls.put("masterkeybase", base); }
    public void setOpenerHost(String hostPort) { this.openerHost = hostPort; }
    public void setRegistrationURL(String url) { urls.put("registration", url); }
    public void setRID(String rid) { urls.put("rid", rid); }
    public void setSecureReplyHost(String hostPort) { urls.put("securereplyhost", hostPort); }
    public void setSignerInfo(PrivateKey key) { urls.put("signer", key); }
    public void setAuthFrameURL(String url) { urls.put("authframe", url); }

    /**
     * Protects the parameters that go to the key server: with a key server token they travel
     * ARC4-encrypted with its value as "encryptedData" beside "tokenAlias"; without one, as they
     * are.
     */
    public Map encryptMap(Map map, String address)
    {
        // Without a token, the caller's own map is returned, not a copy. With a token, the result
        // holds just two entries, and the plain values are not among them.
        if (keyServerToken == null)
            return map;
        Map out = new HashMap();
        // The whole map is serialized first, so its insertion order is what gets encrypted.
        byte[] data = CryptoManager.encrypt(keyServerToken.getValue(), "ARC4", ParameterMap.serialize(map), false, true);
        out.put("encryptedData", StringConversion.encodeBase64(data));
        out.put("tokenAlias", serverTokenAlias);
        return out;
    }

    /**
     * Hooks for subclasses that supply extra HTTP parameters and a proxy for the key server
     * client; the defaults add none.
     */
    protected Map getHttpParameters() { return new HashMap(); }
    protected Proxy getProxy() { return null; }

    protected void setKeyServerParams(KeyServerClient client)
    {
        // Protocol version 2 is always sent; ct and ms are sent only when set.
        client.addParameter("v", "2");
        if (clientType != null)
            client.addParameter("ct", clientType);
        if (messageSource != null)
            client.addParameter("ms", messageSource);
    }

    /**
     * Hands the message key to the key server: action=register with the message id in the clear,
     * and key, sender and recipients through encryptMap. Status 1 is success.
     */
    private void register(String messageKey) throws EnvelopeException, PostxException
    {
        // The request goes to the send path of the configured host.
        KeyServerClient client = new KeyServerClient(keyServerHost, getProxy(), getHttpParameters(), KeyServerClient.KEYSERVER_PATH_SEND);
        setKeyServerParams(client);
        client.addParameter("action", "register");
        client.addParameter("m", messageID);
        // Insertion order fixes the order of the serialized, encrypted parameters.
        Map data = new LinkedHashMap();
        data.put("key", messageKey);
        data.put("from", getSender());
        data.put("to", InternetAddressUtil.formatAddresses(allRecipients, false));
        data.put("subject", settings.getSubject());
        data.put("sensitivity", Integer.toString(messageSensitivity));
        data.put("createDate", Long.toString(date.getTime()));
        // Whatever getPassword returns is sent as expiration, and only when it is not empty.
        String expiry = settings.getPassword();
        if (expiry != null && expiry.length() > 0)
            data.put("expiration", expiry);
        if (accountId != null)
            data.put("accountid", accountId);
        if (trackingId != null)
            data.put("trackingId", trackingId);
        data.put("useKeystore", Boolean.toString(useKeystore));
        data.put("updateKeystore", Boolean.toString(updateKeystore));
        client.addParameters(encryptMap(data, getSender()));
        Map response;
        try
        {
            response = client.sendRequest();
        }
        catch (IOException e)
        {
            // build() reports a connection failure from the cause of a PostxException
            throw new PostxException("Key server connection failed", e);
        }
        // Read before the status check; a refused request throws below, so no envelope ever
        // carries that session id.
        sessionId = client.getSessionID();
        String status = (String) response.get("status");
        if (!"1".equals(status))
        {
            String message = (String) response.get("statusMsg");
            if (message == null)
                message = (String) response.get("message");
            // The status becomes the exception code when it parses as a short: "5" gives 5, while
            // null, "x" or "70000" fall back to 109.
            short code = 109;
            try
            {
                code = Short.parseShort(status);
            }
            catch (NumberFormatException e)
            {
                // keep the general build failure code
            }
            throw new EnvelopeException(code, "Key server refused the envelope: " + message);
        }
    }

    // ----------------------------------------------------------------- output

    public TemplateRef[] buildSecureDocuments(Map fieldMap) throws Exception
    {
        // Builds the page once, then makes a copy for each locale of the text source that names
        // that locale and keeps the same recipients, page and session; for example, locales en and
        // fr give two refs. With no locales, the single ref is returned as built.
        TemplateRef ref = buildSecureDocument(fieldMap);
        LocalizedTextSource texts = textSource();
        Vector refs = new Vector();
        for (Iterator it = texts.getLocales().keySet().iterator(); it.hasNext();)
            refs.add(new TemplateRef((String) it.next(), ref.getValues(), ref.getType(), ref.getDescription(), texts));
        if (refs.isEmpty())
            refs.add(ref);
        return (TemplateRef[]) refs.toArray(new TemplateRef[refs.size()]);
    }

    /**
     * Encrypts the message parts and writes the envelope page. Its name is the locale of the
     * notification texts, its values the recipients, its type the page and its description the
     * key server session.
     */
    public TemplateRef buildSecureDocument(Map fieldMap) throws Exception
    {
        // Parts come from the cached corrected list, in the order they will be laid out.
        Vector parts = getCorrectedToc();
        if (addMessageBar && messageBarTemplateHelper != null)
            AndroidEnvelopeContentBuilder.addMessageBar(messageBarTemplateHelper, messageBarTemplateParameters,
                    messageBarVariables, parts, locale);

        // Rows 3 and 4 name the key and data ciphers, rows 5 and 6 their verification digests, and
        // row 7 the key hash, each value in column 1. For example, "ARC4-160/256" yields cipher
        // ARC4 with prerun 256.
        String[][] algorithms = getAlgorithms();
        String keysAlg = baseAlgorithm(algorithms[3][1]);
        String dataAlg = baseAlgorithm(algorithms[4][1]);
        if (!keysAlg.matches("ARC4|AES") || !dataAlg.matches("ARC4|AES"))
            throw new NoSuchAlgorithmException("only ARC4 and AES envelopes are written: " + keysAlg + "/" + dataAlg);
        String keysVer = algorithms[5][1];
        String dataVer = algorithms[6][1];
        String keyHash = algorithms[7][1];
        // plain is replaced, so in that case the slot and data keys are hashed with SHA-1.
        if ("plain".equals(keyHash))
            keyHash = "SHA-1";
        int keysPrerun = prerun(algorithms[3][1]);
        int dataPrerun = prerun(algorithms[4][1]);

        // table of contents over the secure and the clear buffer
        ByteArrayOutputStream secure = new ByteArrayOutputStream();
        ByteArrayOutputStream clear = new ByteArrayOutputStream();
        Vector tocOut = new Vector();
        // Bit 1 of a part's flags picks the secure buffer, and each record stores the part's
        // offset and length within that buffer. Secure parts of 10 and 5 bytes get [0,10] and
        // [10,5], and a clear part of 8 bytes that follows them gets [0,8].
        for (Iterator it = parts.iterator(); it.hasNext();)
        {
            Resource r = (Resource) it.next();
            byte[] bytes = r.getData();
            // Missing data counts as an empty part of length 0.
            if (bytes == null)
                bytes = new byte[0];
            int flags = r.getFlags();
            ByteArrayOutputStream buf = (flags & 1) != 0 ? secure : clear;
            Object[] rec = new Object[] {r.getName2(), Integer.valueOf(r.getType()), r.getHtml(), r.getText(),
                    Integer.valueOf(flags), new Object[] {Integer.valueOf(buf.size()), Integer.valueOf(bytes.length)},
                    r.getOriginalName(), r.getEncoding()};
            buf.write(bytes);
            tocOut.add(rec);
        }

        byte[] salt = random(20);
        // The message key is the base64 text of 24 random bytes, which is 32 characters long;
        // keymaterial is that text's bytes, not the raw 24.
        String messageKey = StringConversion.encodeBase64(random(24));
        byte[] keymaterial = StringConversion.stringToBytes(messageKey);
        // One IV serves all slots and another serves the secure data; both are used only for AES.
        byte[] keysIv = random(16);
        byte[] dataIv = random(16);

        // password slots
        Vector slots = new Vector();
        // Decoded password keys come first, then the hashed ones, and data keeps that order.
        for (int i = 0; keys != null && i < keys.length; i++)
            slots.add(Base64Util.decodeBytes(keys[i]));
        for (int i = 0; shaedKeys != null && i < shaedKeys.length; i++)
            slots.add(shaedKeys[i]);
        Vector data = new Vector();
        for (Iterator it = slots.iterator(); it.hasNext();)
        {
            // Each slot key is H(slot | salt), and it encrypts the message key text with that
            // text's digest in front.
            byte[] slotKey = Base64Util.digest(keyHash, concat((byte[]) it.next(), salt));
            data.add(encode(crypt(keysAlg, slotKey, withDigest(keysVer, keymaterial), keysPrerun, keysIv)));
        }

        // data: K = H(H(keymaterial) | salt)
        byte[] dataKey = Base64Util.digest(keyHash, concat(Base64Util.digest(keyHash, keymaterial), salt));
        byte[] secureData = secure.toByteArray();
        // Compression comes before the digest, so the digest covers the compressed bytes.
        if (cryptCompression == 1)
            secureData = aj.compress(secureData);
        data.add(encode(crypt(dataAlg, dataKey, withDigest(dataVer, secureData), dataPrerun, dataIv)));
        byte[] clearData = clear.toByteArray();
        if (plainCompression == 1)
            clearData = aj.compress(clearData);
        // The clear buffer is only digest-prefixed and base64-encoded, never encrypted.
        data.add(encode(withDigest(dataVer, clearData)));

        Map payload = new LinkedHashMap();
        payload.put("msgID", messageID);
        payload.put("salt", StringConversion.encodeBase64(salt));
        payload.put("data", data);
        // data holds the slot entries followed by one secure and one clear entry, and segments
        // gives those three counts; two passwords make four entries and [2,1,1].
        payload.put("segments", new Object[] {Integer.valueOf(slots.size()), Integer.valueOf(1), Integer.valueOf(1)});
        Map names = new HashMap();
        names.put("keyHash", keyHash);
        Map enc = new HashMap();
        enc.put("keys", keysAlg);
        enc.put("data", dataAlg);
        names.put("encryption", enc);
        Map ver = new HashMap();
        ver.put("keys", keysVer);
        ver.put("data", dataVer);
        names.put("verification", ver);
        payload.put("algnames", names);
        Map params = new HashMap();
        // AES entries carry the IV, while ARC4 entries carry the prerun and keySize.
        params.put("keys", "AES".equals(keysAlg) ? new IvFieldMap(this, keysIv)
                : new CipherParamsMap(this, Integer.valueOf(keysPrerun), keySize));
        params.put("data", "AES".equals(dataAlg) ? new IvEntryMap(this, dataIv)
                : new CipherParamsCopy(this, Integer.valueOf(dataPrerun), keySize));
        Map algparams = new HashMap();
        algparams.put("encryption", params);
        payload.put("algparams", algparams);
        payload.put("toc", tocOut);
        if (cryptCompression == 1)
            payload.put("cryptCompressed", "1");
        if (plainCompression == 1)
            payload.put("plainCompressed", "1");
        payload.put("messageSensitivity", Integer.toString(messageSensitivity));
        payload.put("localeUI", locale.toString());
        // name is added only when the settings give a non-empty first match.
        String name = settings == null ? null : settings.getFirstMatch();
        if (name != null && name.length() > 0)
            payload.put("name", name);
        if (passwordExpiredURL != null)
            payload.put("pswdForgotURL", passwordExpiredURL);
        if (openerHost != null)
            payload.put("openerhost", openerHost);

        // With no password slot, the message key reaches readers only through the key server. A
        // host is therefore required, and registration runs before the page is written, so a
        // refusal stops the build.
        boolean registered = slots.isEmpty();
        if (registered)
        {
            if (keyServerHost == null)
                throw new EnvelopeException((short) 112, "No key server for a registered envelope");
            payload.put("keyserverhost", keyServerHost);
            register(messageKey);
        }

        // No recipients give an empty list, and the toSelect list then has just its To option.
        String[] recipients = InternetAddressUtil.formatAddressStrings(allRecipients == null ? new InternetAddress[0] : allRecipients, false);
        String page = writePage(JsonCodec.stringify(payload), fieldMap, recipients);
        // The session id is null unless registration ran.
        return new TemplateRef(locale.toString(), recipients, page, sessionId, textSource());
    }

    private LocalizedTextSource textSource()
    {
        // A null or non-numeric accountId falls back to account 1.
        long account = 1;
        try
        {
            account = Long.parseLong(accountId);
        }
        catch (NumberFormatException e)
        {
            // no account: default texts
        }
        String domain = keyServerHost == null ? "" : "https://" + keyServerHost;
        return EnvelopeTextCache.getTextFor(domain, account);
    }

    /**
     * The page: the subject and addresses in spans, the recipients in the toSelect list, the
     * form fields, the forgot-password link, and the payload JSON in numbered image references,
     * its quotes left plain ('msgID'%3A'...' is what the mailbox sync looks for).
     */
    private String writePage(String json, Map fieldMap, String[] recipients) throws Exception
    {
        // settings must be set; the subject and sender are escaped before they enter the markup.
        String subject = settings.getSubject();
        StringBuffer page = new StringBuffer("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        page.append("<title>").append(xml(subject)).append("</title></head><body>\n");
        page.append("<div>Subject: <span id=\"emailSubject\">").append(xml(subject)).append("</span></div>\n");
        page.append("<div>From: <span id=\"emailFrom\">").append(xml(getSender())).append("</span></div>\n");
        page.append("<form method=\"get\" action=\"\">\n");
        if (fieldMap != null)
        {
            // Keys are sorted so the hidden fields come out in a stable order. The keys must be
            // Strings, and null values are left out.
            for (Iterator it = new TreeSet(fieldMap.keySet()).iterator(); it.hasNext();)
            {
                String key = (String) it.next();
                Object value = fieldMap.get(key);
                if (value != null)
                    page.append("<input type=\"hidden\" name=\"").append(xml(key)).append("\" value=\"")
                            .append(xml(value.toString())).append("\"/>\n");
            }
        }
        page.append("<select id=\"toSelect\"><option value=\"_to\">To</option>");
        for (int i = 0; i < recipients.length; i++)
            page.append("<option value=\"").append(xml(recipients[i])).append("\">").append(xml(recipients[i])).append("</option>");
        page.append("</select>\n</form>\n");
        // The link is written by script as an input after the form, with \x3c and \x3e standing in
        // for the angle brackets.
        if (passwordExpiredURL != null)
            page.append("<script>document.write('\\x3cinput type=hidden name=pswdForgotURL value=\"")
                    .append(xml(passwordExpiredURL)).append("\"\\x3e');</script>\n");
        page.append("<div>");
        // p numbers the chunks from 0. For example, 2500 characters of JSON give characters 0 to
        // 1023, 1024 to 2047 and 2048 to 2499 as p=0, 1 and 2, and empty JSON gives no image.
        for (int p = 0, i = 0; i < json.length(); i += CHUNK, p++)
        {
            String chunk = json.substring(i, Math.min(json.length(), i + CHUNK));
            // Each chunk is form-URL-encoded with ' kept as it is, then escaped for the attribute
            // value.
            page.append("<img alt=\"\" width=\"1\" height=\"1\" src=\"?p=").append(p).append("&amp;d=")
                    .append(xml(UrlCodec.encode(chunk, UrlCodec.FORM | UrlCodec.UTF8, "'"))).append("\"/>\n");
        }
        page.append("</div></body></html>\n");
        return page.toString();
    }

    // ----------------------------------------------------------------- helpers

    private static String xml(String s)
    {
        // Null gives an empty result. The characters <, >, & and " become entities, control
        // characters other than newline and tab become a space, and ' is kept, so "a<\r" gives
        // "a&lt; ".
        if (s == null)
            return "";
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    if (c < ' ' && c != '\n' && c != '\t')
                        b.append(' ');
                    else
                        b.append(c);
            }
        }
        return b.toString();
    }

    /** "ARC4-160/256" is ARC4; "AES-128" is AES. */
    private static String baseAlgorithm(String alg)
    {
        // Cuts at the first '-' or '/', whichever comes first: "ARC4/256" gives ARC4, and a name
        // with neither, such as "AES", is kept whole.
        int end = alg.length();
        int dash = alg.indexOf('-');
        int slash = alg.indexOf('/');
        if (dash >= 0)
            end = dash;
        if (slash >= 0 && slash < end)
            end = slash;
        return alg.substring(0, end);
    }

    /** The prerun after '/', as "ARC4/256" gives. */
    private static int prerun(String alg)
    {
        // No slash gives 0, while text after the slash that is not a number throws
        // NumberFormatException, as "ARC4/x" would.
        int slash = alg.indexOf('/');
        return slash < 0 ? 0 : Integer.parseInt(alg.substring(slash + 1));
    }

    private static byte[] random(int length)
    {
        byte[] b = new byte[length];
        // Filled by CryptoUtils.randomBytes into a new array on each call.
        CryptoUtils.randomBytes(b);
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        // Puts a's bytes first, then b's: [1,2] and [3] give [1,2,3].
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The data with its digest in front, as EnvelopeDecoder checks it. */
    private static byte[] withDigest(String alg, byte[] data) throws NoSuchAlgorithmException
    {
        MessageDigest md = CryptoUtils.getMessageDigestInstance(alg);
        // The digest length follows the algorithm, 20 bytes for SHA-1, so the result is that much
        // longer than data.
        return concat(md.digest(data), data);
    }

    /** ARC4, or AES in CBC mode with PKCS5 padding under the IV, as EnvelopeDecoder reads them. */
    private byte[] crypt(String alg, byte[] key, byte[] data, int prerun, byte[] iv) throws GeneralSecurityException
    {
        // Anything other than AES takes the ARC4 path, which uses the prerun but not the IV; AES
        // uses the IV but not the prerun.
        return "AES".equals(alg) ? AES.encrypt(key, 2, iv, 3, data, null) : arc4(key, data, prerun);
    }

    private byte[] arc4(byte[] key, byte[] data, int prerun)
    {
        // A new engine is made on each call, so the key stream restarts for each slot and for the
        // data; wipe runs once the output is in hand.
        ARC4 engine = new ARC4(key, keySize, prerun);
        byte[] out = engine.arraycrypt(data);
        engine.wipe();
        return out;
    }

    private static String encode(byte[] b)
    {
        return StringConversion.encodeBase64(b);
    }
}
