/*
 * Holds per-request message configuration on top of the login-session request base. This covers
 * the address lists, the MIME message, the offline password lists and the EnvelopeSettings
 * implementation, which are exposed to the base class through getClassAttributes and wiped by
 * start. Two static tables serve every instance. keyCodes is filled at class load and maps
 * configuration key names to integer indices. variableMap is loaded from variablemap.properties by
 * the first successful constructor and maps each file value back to its key. Call start before
 * reusing an instance so fields from an earlier request do not carry into the next.
 */
package com.norsarix.envelope.impl;

import com.norsarix.htmlres.CryptoConfig;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.keyverify.LocalEnvelopeBuilder;
import com.norsarix.keyverify.LocalLoginSessionRequest;
import com.norsarix.envelope3.EnvelopeConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class MessageTemplateConfig extends LocalLoginSessionRequest implements EnvelopeConfig
{
    /**
     * Equals 12, the length of "application.".
     */
    private static final int prefixLength = "application.".length();

    private Vector attachments = null;

    private Vector toAddresses = null;
    private Vector ccAddresses = null;
    private Vector bccAddresses = null;
    private String fromAddress = null;
    private Map attributeCache = new HashMap();
    private MimeMessage mimeMessage = null;
    /**
     * Both password vectors are created once and only cleared by start, so the instances handed
     * out through getClassAttributes remain the live lists.
     */
    private Vector offlinePasswords = new Vector();
    private Vector offlineSHAedPasswords = new Vector();


    private int attemptCount = 0;

    private boolean opened = false;



    @Override
    protected Map getClassAttributes()
    {
        // Extends the base class's map with this request's values under fixed keys, for example
        // toAddresses under toArg and the EnvelopeSettings under impl. Fields still null are added
        // as they are.
        Map attrMap = super.getClassAttributes();
        attrMap.put("fromArg", fromAddress);
        attrMap.put("toArg", toAddresses);
        attrMap.put("ccArgs", ccAddresses);
        attrMap.put("bccArgs", bccAddresses);
        attrMap.put("mimeMessage", mimeMessage);
        attrMap.put("offlinePasswords", offlinePasswords );
        attrMap.put("offlineSHAedPasswords", offlineSHAedPasswords);
        attrMap.put("impl", implementation);
        return attrMap;
    }


    /** the logger instance
     */
    private static final Logger log = Logger.getLogger(MessageTemplateConfig.class);

    /** configuration key -> variable index
     */
    private static final Map keyCodes;

    static {
       // Built once when the class loads. Keys are matched exactly, so case matters; all keys are
       // lower case except imageProfileName. Indices 27, 43 and 66 are never assigned, and 78
       // appears among the 70s.
       keyCodes          = new HashMap();

       keyCodes.put("addmessagebar", new Integer(1));
       keyCodes.put("messagebar.filename",new Integer(2));
       keyCodes.put("messagebar.mimetype",new Integer(3));
       keyCodes.put("messagebar.templateengine",new Integer(4));
       keyCodes.put("messagebar.fileencoding",new Integer(5));
       keyCodes.put("messagebar.helphost",new Integer(6));
       keyCodes.put("messagebar.logourl",new Integer(7));

       keyCodes.put("messagebar.logohref",new Integer(8));
       keyCodes.put("messagebar.replyenabled",new Integer(9));
       keyCodes.put("messagebar.replyallenabled", new Integer(10));
       keyCodes.put("messagebar.forwardenabled", new Integer(11));
       keyCodes.put("messagebar.securereplyurl",new Integer(12));

       keyCodes.put("bodytemplate.text.filename",new Integer(13));
       keyCodes.put("bodytemplate.text.mimetype",new Integer(14));
       keyCodes.put("bodytemplate.text.templateengine",new Integer(15));
       keyCodes.put("bodytemplate.text.fileencoding",new Integer(16));

       keyCodes.put("bodytemplate.html.filename",new Integer(17));
       keyCodes.put("bodytemplate.html.mimetype",new Integer(18));
       keyCodes.put("bodytemplate.html.templateengine",new Integer(19));
       keyCodes.put("bodytemplate.html.fileencoding",new Integer(20));

       keyCodes.put("external.secure.url",new Integer(21));
       keyCodes.put("external.unsecure.url",new Integer(22));
       keyCodes.put("internal.url",new Integer(23));
       keyCodes.put("openinsamewindow", new Integer(24));
       keyCodes.put("passwordexpired.url", new Integer(25));

       keyCodes.put("keyserver.token", new Integer(26));
       keyCodes.put("keyserver.externalurl", new Integer(28));
       keyCodes.put("keyserver.proxy", new Integer(29));
       keyCodes.put("keyserver.internalurl", new Integer(30));

       keyCodes.put("embedkeyinenvelope", new Integer(31));
       keyCodes.put("enrollment.url", new Integer(32));

       keyCodes.put("gpt.baseurl", new Integer(33));
       keyCodes.put("gpt.token", new Integer(34));
       keyCodes.put("gpt.tokenalias", new Integer(35));

       keyCodes.put("message.sensitivity", new Integer(36));
       keyCodes.put("envelopeprofilename", new Integer(37));
       keyCodes.put("accountid", new Integer(38));
       keyCodes.put("authentication.provider", new Integer(39));

       keyCodes.put("sessionkey.cache", new Integer(40));
       keyCodes.put("compression.crypt", new Integer(41));

       keyCodes.put("date.format", new Integer(42));

       keyCodes.put("sessionkey.cache.encrypt", new Integer(44));
       keyCodes.put("date.expiration", new Integer(45));

       keyCodes.put("gpt.enable", new Integer(46));

       keyCodes.put("identity", new Integer(47));
       keyCodes.put("inlinehtml", new Integer(48));
       keyCodes.put("envelopesigned", new Integer(49));

       keyCodes.put("key.size", new Integer(50));
       keyCodes.put("jceprovider", new Integer(51));

       keyCodes.put("locale", new Integer(52));
       keyCodes.put("lookupname", new Integer(53));
       keyCodes.put("masterkeybase", new Integer(54));
       keyCodes.put("maxbadpasswords", new Integer(55));
       keyCodes.put("openerurl", new Integer(56));
       keyCodes.put("name", new Integer(57));
       keyCodes.put("compression.plain", new Integer(58));
       keyCodes.put("prefix", new Integer(59));

       keyCodes.put("date.readby", new Integer(60));
       keyCodes.put("registration.url", new Integer(61));
       keyCodes.put("rid", new Integer(62));
       keyCodes.put("securereplyurl", new Integer(63));
       keyCodes.put("sendreturnreceipt", new Integer(64));
       keyCodes.put("signerinfo.privatekey", new Integer(65));
       keyCodes.put("suppressappletforopen", new Integer(67));

       keyCodes.put("time.format", new Integer(68));
       keyCodes.put("userkeyname", new Integer(69));
       keyCodes.put("securereply.token", new Integer(70));
       keyCodes.put("authframe.url", new Integer(71));
       keyCodes.put("usescript", new Integer(72));
       keyCodes.put("usegetforgpt", new Integer(78));

       keyCodes.put("checkbox.openoffline", new Integer(73));
       keyCodes.put("checkbox.rememberkey", new Integer(74));
       keyCodes.put("checkbox.rememberenvelopekey", new Integer(75));

       keyCodes.put("checkbox.rememberme", new Integer(76));

       keyCodes.put("checkbox.autoopen", new Integer(77));

       keyCodes.put("imageProfileName", new Integer(79));

       // algorithms are numbered from 100 on
       String[][] algorithms = new CryptoConfig().getAlgorithms();
       // The first column of each algorithm row is its name, and row idx gets index idx + 100. For
       // example, a third row named X maps algorithm.X to 102. Starting at 100 keeps these indices
       // clear of the fixed ones, which end at 79.
       int algorithmCount = algorithms.length;
       for (int idx = 0; idx < algorithmCount; idx++)
       {
           String name = algorithms[idx][0];
           keyCodes.put("algorithm." + name, new Integer(idx + 100));
       }
   }


    /**
     * Shared by all instances and filled lazily by the constructor; it holds value-to-key pairs.
     */
    private static Properties variableMap = null;

    public MessageTemplateConfig()
        throws ConfigException
    {
        String rootPath = 
            LocalEnvelopeBuilder.getConfigPath();

        // Only a construction that finds the map unset reads the file; after that the map is
        // reused.
        if (variableMap == null)
        {
            try
            {
                Properties varMap = new Properties();
                // The file is read from the directory returned by
                // LocalEnvelopeBuilder.getConfigPath.
                varMap.load(new FileInputStream(rootPath + File.separator + "variablemap.properties"));

                // reverse the mapping: value -> key
                Properties reverseMap = new Properties();
                Enumeration oldEnum = varMap.propertyNames();
                while (oldEnum.hasMoreElements())
                {
                    String key = (String) oldEnum.nextElement();
                    String value = varMap.getProperty(key);
                    // If two keys share a value, the key enumerated later overwrites the earlier
                    // one, and Properties does not define that enumeration order.
                    reverseMap.setProperty(value, key);
                }

                // The map is assigned only after the whole file is reversed, so a failed load
                // leaves variableMap null and the next constructor tries again.
                variableMap = reverseMap;
            }
            catch (IOException ioe)
            {
                // The IOException is wrapped so callers only need to handle ConfigException.
                throw new ConfigException(ioe);
            }
        }
    }


    private EnvelopeSettings implementation = null;
    private String sessionKey = null;


    @Override
    public void start()
    {
        // The base class is reset first, then every per-request field. The password vectors are
        // cleared in place rather than replaced, so references handed out earlier see them empty.
        super.start();

        attachments = null;
        fromAddress = null;
        toAddresses = null;
        ccAddresses = null;
        bccAddresses = null;

        mimeMessage = null;
        offlinePasswords.clear();
        offlineSHAedPasswords.clear();

        attributeCache.clear();

        this.implementation    = null;
        this.sessionKey = null;

        opened = false;
    }

}
