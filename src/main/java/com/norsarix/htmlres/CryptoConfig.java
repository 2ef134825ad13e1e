/*
 * Holds the settings for building an envelope, mainly one algorithm per crypto operation. The
 * eight operations are identified both by a fixed index and by a name from OPERATION_NAMES; static
 * maps resolve names to indexes, ignoring case. setAlgorithms applies name and algorithm pairs
 * through setAlgorithm, which checks each algorithm against a pattern for its operation, stores it
 * in the algorithms array, logs the change and sets the modified flag when the value differs. The
 * constructor installs DEFAULT_ALGORITHMS and then clears the flag, so a fresh instance starts out
 * unmodified.
 */
package com.norsarix.htmlres;

import com.norsarix.build.BuildInfo;
import com.norsarix.envelope.PassphraseForm;
import com.norsarix.envelope.SettingKeys;
import com.norsarix.mail.internet.ChainedSettings;
import com.norsarix.sec.token.Token;
import com.norsarix.templateengine.registry.EmailTemplate;
import com.norsarix.templateengine.registry.TemplateConfig;
import com.norsarix.util.Version;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
	Represents the settings to be used when creating a new envelope.
*/
public class CryptoConfig
	{
	/**
		Indicates how many operations are made.
		There is one cryptographic algorithm settable per operation.
	*/
	public static final int OPERATION_COUNT;
	/**
		The version number.
	*/
	private static final Version version =
			new Version(new int[] { 2, 3 });
	/**
	 * Example: a project "core" at build 42 gives "bv=core:42;".
	 */
	private static final String buildInfo =
			"bv=" + BuildInfo.getProjectName() + ':'
				+ BuildInfo.getBuildNumber() + ';';
	/**
	 * The position of each name is its operation index, which the switch in setAlgorithm and
	 * DEFAULT_ALGORITHMS depend on; reordering entries changes the meaning of every index.
	 */
	private static final String[] OPERATION_NAMES =
			new String[]
		{
		"SaltGen" /* SALT_GEN */,
		"IVGen" /* IV_GEN */,
		"SessionKeyGen" /* SESSION_KEY_GEN */,
		"SessionKeyEnc" /* SESSION_KEY_ENC */,
		"PayloadEnc" /* PAYLOAD_ENC */,
		"SessionKeyVer" /* SESSION_KEY_VER */,
		"PayloadVer" /* PAYLOAD_VER */,
		"KeyServerKeyHash" /* KEY_SERVER_KEY_HASH */,
		};
	static
		{
		// Derived from the name array, so adding an operation name changes the count, and with it
		// the size of the algorithms array.
		OPERATION_COUNT = OPERATION_NAMES.length;
		}
	/**
		The default cryptographic algorithms.
		Provided for people feeling a temptation to change one
		single algorithm selection:  By passing the array
		to setAlgorithms(...) after changing one value, you
		can avoid any effort to find out all the other algorithm
		indices.
	*/
	public static final String [][] DEFAULT_ALGORITHMS =
		new String[][] {
		{ OPERATION_NAMES[0], "Random" },
		{ OPERATION_NAMES[1], "Random" },
		{ OPERATION_NAMES[2], "Random" },
		{ OPERATION_NAMES[3], "ARC4" },
		{ OPERATION_NAMES[4], "ARC4" },
		{ OPERATION_NAMES[5], "CRC-32" },
		{ OPERATION_NAMES[6], "CRC-32" },
		{ OPERATION_NAMES[7], "SHA-1" },
		};
	/**
	 * These tags are static but not final, so any code can reassign them.
	 */
	public static String VERIFICATION_TAG = "verification";
	public static String VERIFICATION_DATA_TAG = "data";
	public static String KEYS_TAG = "keys";
	public static String ENCRYPTION_TAG = "encryption";
	public static String KEY_HASH_TAG = "keyHash";
	public static String KEY_DATA_TAG = "data";
	public static String KEY_SERVER_KEY_HASH_TAG = "keyServerKeyHash";
	// The payload "algnames" entries, under the names SecureMessage reads them by.
	public static final String ALGORITHM_SECTION = "encryption";
	/**
	 * These values are the same strings as the tag fields above, for example ALGORITHM_SECTION and
	 * ENCRYPTION_TAG are both "encryption".
	 */
	public static final String ALGORITHM_KEY = "keys";
	public static final String HASH_ALGORITHM = "keyHash";
	public static final String SESSION_SECTION = "verification";
	public static final String SESSION_KEY_ALGORITHM = "keys";
	public static final String DATA_ALGORITHM = "data";
	public static final String SIGNATURE_ALGORITHM = "keyServerKeyHash";
	private X509Certificate[] certificates = null;
	private PrivateKey privateKey = null;
	private Vector vectors = null;
	private byte[][] keyMatrix = null;
	private byte[][] altKeyMatrix = null;
	private byte[] salt = null;
	private byte[] iv = null;
	private byte[] sessionKey = null;
	private byte[] payloadKey = null;
	/**
	 * -1 means not set yet for keySize and blockSize.
	 */
	private int keySize = -1, blockSize = -1, counter = 0, retries = 0;
	private int saltLength = 20; // defaults to 20 bytes
	private boolean saltEnabled = true;
	private boolean ivEnabled = false;
	private boolean sessionKeyGenerated = false;
	private boolean sessionKeyEncrypted = false;
	private boolean payloadEncrypted = false;
	private boolean sessionKeyVerified = false;
	private boolean payloadVerified = false;
	private boolean keyHashEnabled = true;
	private boolean keyHashRequired = false;
	private boolean signed = false;
	private boolean modified = false;
	private boolean trusted = false;
	private boolean verbose = false;
	private boolean debugOutput = false;
	private boolean failOnError = false;
	private boolean compressEnabled = true;
	private boolean cacheEnabled = true;
	private boolean strictMode = true;
	private InternetAddress[] recipients = null;
	private boolean checkAll = true;
	private boolean allowUnknown = true;
	private String prefix = "";
	private String basePath = "./";
	private String subject = null;
	private String sender = null;
	private String recipient = null;
	private String replyTo = null;
	private String lineEnd = "\r\n";
	private String header = null;
	private String footer = null;
	private String boundary = null;
	private String extraHeader = null;
	private String defaultKeyName = SettingKeys.DEFAULT_KEY_NAME;
	private String defaultKeyValue = SettingKeys.DEFAULT_KEY_VALUE;
	private String defaultKeyLabel = SettingKeys.DEFAULT_KEY_LABEL;
	private String fromName = null;
	private String toName = null;
	private String locationPath = null;
	private String outputPath = null;
	private String encodingName = null;
	private Locale defaultLocale = Locale.getDefault(),
		fallbackLocale = SettingKeys.FALLBACK_LOCALE, locale = null;
	private String resolvedName = null;
	private ChainedSettings settings = null;
	private PassphraseForm passphraseForm = null, fallbackForm = null;
	private HashMap cache = new HashMap();
	private boolean locked = false;
	private DecimalFormat idFormat = new DecimalFormat("0000");
	private String keyFilePath = null;
	private String keyFileName = null;
	private String keyAlias = null;
	private File keyFile = null;
	private File configFile = null;
	private String serverUrl = null;
	private String serverPath = null;
	private String clientName = null;
	private String clientId = null;
	private String tokenKey = null;
	private String tokenValue = null;
	private int retryCount = 0;
	private int pollCount = 0;
	private String separator = "";
	private String messageSuffix = null;
	private String messagePrefix = "";
	private Token token = null;
	private String tokenAlias = null;
	private Date createdAt = new Date();
	private DateFormat dateFormat = null, timeFormat = null;
	private boolean forceCheck = true;
	private String description = "";
	private Token encodedToken = null;
	private boolean trackUsage = false;
	private boolean logPayload = false;
	private boolean closed = false;
	private boolean initialized = false;
	private String schemaVersion = String.valueOf(1L);
	private String contentType = "text/plain";
	private int lineLimit = 50;
	private String clientType = "SDK";
	private String clientVersion = null;
	private TemplateConfig templateConfig = null;
	private EmailTemplate emailTemplate = null;
	/**
	 * Indexed by operation; every slot is null until the constructor installs the defaults.
	 */
	private String [] algorithms = new String[OPERATION_COUNT];
	private final String toFieldName = "toField";
	private final String ccFieldName = "ccField";
	/**
	 * Accepts ARC4 with an optional -160 or -256 and an optional /number, AES with an optional key
	 * size, or RSA. Examples: "ARC4", "ARC4-160/40", "AES-256", "RSA".
	 */
	private static final Pattern sessionKeyEncPattern =
			Pattern.compile("^(ARC4(-(160|256))?(/\\d+)?"
		+ "|AES(-(128|192|256))?|RSA)$");
	/**
	 * The same as the session key pattern without RSA.
	 */
	private static final Pattern payloadEncPattern =
		Pattern.compile("^(ARC4(-(160|256))?(/\\d+)?"
			+ "|AES(-(128|192|256))?)$");
	/**
	 * Accepts "CRC-32", "SHA-1", "SHA1" and "SHA-256".
	 */
	private static final Pattern verificationPattern =
		Pattern.compile("^(CRC-32|SHA-?1|SHA-256)$");
	/**
	 * Accepts "plain", "SHA-1", "SHA1" and "SHA-256".
	 */
	private static final Pattern keyHashPattern =
		Pattern.compile("^(plain|SHA-?1|SHA-256)$");
	/**
	 * The second map is keyed by lower-case names, for case-insensitive lookup.
	 */
	private static final Map operationIndexes = new HashMap(),
		operationIndexesLower = new HashMap();
	private static TimeZone timeZone = TimeZone.getTimeZone("GMT");
	private static final Logger log =
			Logger.getLogger(CryptoConfig.class);
	/**
	 * Runs after OPERATION_NAMES is set, because static initializers run in source order.
	 */
	static
		{
		for (int i = 0, j = OPERATION_NAMES.length; i < j; i++)
			{
			String name = OPERATION_NAMES[i];
			Integer index = new Integer(i);
			operationIndexes.put(name, index);
			operationIndexesLower.put(name.toLowerCase(), index);
			}
		}
	/**
		Creates settings using the default cryptographic algorithms.
	*/
	public CryptoConfig()
		{
		log.debug("creating");
		try
			{
			// A null array selects DEFAULT_ALGORITHMS; the defaults match their patterns, so the
			// catch is reached only if a default is changed to an algorithm its pattern rejects.
			setAlgorithms(null);
			}
		catch (NoSuchAlgorithmException e)
			{
			log.fatal("error in default cryptographic algorithms", e);
			}
		// Installing the defaults sets modified, because every slot starts null; clearing it here
		// lets modified report only changes the caller makes later.
		clearModified();
		log.debug("created");
		}
	/**
		Finds out the index of a crypto operation identified by name.
		This is useful when setting an algorithm for one operation, or
		if you'd like to use your own selection array in setAlgorithms(...).
		@exception IllegalArgumentException If an invalid operation
			is requested.
	*/
	public final static int getOperationIndex(String name)
		{
		// Case-insensitive: "payloadenc" and "PAYLOADENC" both give 4.
		Integer index = (Integer) operationIndexesLower.get(name.toLowerCase());
		if (index == null)
			throw new IllegalArgumentException("invalid operation " + name);
		return index.intValue();
		}
	/**
		Finds out the name of an operation identified by index.
		It makes sense to use this method together with getOperationIndex(...)
		and setAlgorithm(...) from a loop to set algorithms for operations.
		@exception IllegalArgumentException If an invalid index is passed.
	*/
	public final static String getOperationName(int index)
		{
		// Valid indexes run from 0 to OPERATION_COUNT - 1, that is 0 to 7.
		if (index < 0 || index >= OPERATION_COUNT)
			throw new IllegalArgumentException("invalid operation");
		return OPERATION_NAMES[index];
		}
	/**
		Logs a change of a crypto parameter.
	*/
	private void logChange(String desc, String oldVal, String newVal,
		boolean modified, boolean hideValues)
		{
		// This overload always quotes values, unless hideValues removes the quotes.
		logChange(desc, oldVal, newVal, modified, true, hideValues);
		}
	/**
		Logs a change of a crypto parameter.
	*/
	private void logChange(String desc, String oldVal, String newVal,
		boolean modified, boolean quoted, boolean hideValues)
		{
		Level level;
		// Changes are logged at INFO and unchanged values only at DEBUG; with neither level
		// enabled nothing is built.
		if (modified && log.isInfoEnabled())
			level = Level.INFO;
		else if (log.isDebugEnabled())
			level = Level.DEBUG;
		else
			level = null;
		if (level != null)
			{
			StringBuffer buf = new StringBuffer();
			String q;
			// Hidden values are shown without quotes, as <value hidden>.
			if (quoted && !hideValues)
				q = "\"";
			else
				q = "";
			String hiddenDisplay = "<value hidden>";
			// Example: old "ARC4", new "AES-128", modified set, gives: changing SessionKeyEnc
			// algorithm from "ARC4" to "AES-128", setting modified.
			if (oldVal == null)
				{
				if (newVal == null)
					buf.append("leaving ").append(desc).append(" null");
				else
					buf.append("setting ").append(desc).append(" to ").
						append(q).append(hideValues ? hiddenDisplay : newVal).
						append(q);
				}
			else if (newVal == null)
				buf.append("clearing ").append(desc);
			else if (oldVal.equals(newVal))
				buf.append("leaving ").append(desc).append(" ").
					append(q).append((hideValues ? hiddenDisplay : oldVal)).
					append(q);
			else
				buf.append("changing ").append(desc).append(" from ").
					append(q).append(hideValues ? hiddenDisplay : oldVal).
					append(q).append(" to ").
					append(q).append((hideValues ? hiddenDisplay : newVal)).
					append(q);
			if (modified)
				buf.append(", setting modified");
			log.log(level, buf.toString());
			}
		}
	/**
		Sets the cryptographic algorithm to be used for one
		operation (encryption, verification,...).
		@param index The operation index.
		@param algorithm The algorithm to set.  If the parameter is null,
			the default algorithm is used.  So, "AES-128" is the AES
			algorithm using 128-bit keys.  "CRC-32" is a simple checksum.
		@exception NoSuchAlgorithmException If the algorithm is not
			accepted for the operation.
		@exception IllegalArgumentException If an invalid operation
			is requested.
	*/
	public void setAlgorithm(int index, String algorithm)
		throws NoSuchAlgorithmException
		{
		// A null algorithm takes the default for that index from DEFAULT_ALGORITHMS.
		String val = algorithm == null ? DEFAULT_ALGORITHMS[index][1]
			: algorithm;
		switch (index)
			{
			// The generator operations are not checked against a pattern; any string is stored.
			case 0: /* SALT_GEN */
			case 1: /* IV_GEN */
			case 2: /* SESSION_KEY_GEN */
				if (log.isDebugEnabled() || log.isInfoEnabled())
					logChange(OPERATION_NAMES[index] + " algorithm",
						this.algorithms[index], val,
						!val.equals(this.algorithms[index]), false);
				// Storing an equal value is skipped, so modified changes only when the value
				// really differs.
				if (!val.equals(this.algorithms[index]))
					{
					this.algorithms[index] = val;
					this.modified = true;
					}
				break;
			// A rejected value throws before anything is logged or stored, so the previous
			// algorithm stays in place.
			case 3: /* SESSION_KEY_ENC */
				if (!sessionKeyEncPattern.matcher(val).matches())
					throw new NoSuchAlgorithmException(val
							+ ": unknown session key encryption algorithm");
				if (log.isDebugEnabled() || log.isInfoEnabled())
					logChange(OPERATION_NAMES[index] + " algorithm",
						this.algorithms[index], val,
						!val.equals(this.algorithms[index]), false);
				if (!val.equals(this.algorithms[index]))
					{
					this.algorithms[index] = val;
					this.modified = true;
					}
				break;
			case 4: /* PAYLOAD_ENC */
				if (!payloadEncPattern.matcher(val).matches())
					throw new NoSuchAlgorithmException(val
						+ ": unknown payload encryption algorithm");
				if (log.isDebugEnabled() || log.isInfoEnabled())
					logChange(OPERATION_NAMES[index] + " algorithm",
						this.algorithms[index], val,
						!val.equals(this.algorithms[index]),
						false);
				if (!val.equals(this.algorithms[index]))
					{
					this.algorithms[index] = val;
					this.modified = true;
					}
				break;
			// Both verification operations share one pattern; only the error message shows which
			// one failed.
			case 5: /* SESSION_KEY_VER */
			case 6: /* PAYLOAD_VER */
				if (!verificationPattern.matcher(val).matches())
					throw new NoSuchAlgorithmException(val + ": unknown "
						+ (index == 5 ? "session key" : "payload")
						+ " verification algorithm");
				if (log.isDebugEnabled() || log.isInfoEnabled())
					logChange(OPERATION_NAMES[index] + " algorithm",
						this.algorithms[index], val,
						!val.equals(this.algorithms[index]),
						false);
				if (!val.equals(this.algorithms[index]))
					{
					this.algorithms[index] = val;
					this.modified = true;
					}
				break;
			case 7: /* KEY_SERVER_KEY_HASH */
				if (!keyHashPattern.matcher(val).matches())
					throw new NoSuchAlgorithmException(val
						+ ": unknown key server key hash algorithm");
				if (log.isDebugEnabled() || log.isInfoEnabled())
					logChange(OPERATION_NAMES[index] + " algorithm",
						this.algorithms[index], val,
						!val.equals(this.algorithms[index]),
						false);
				if (!val.equals(this.algorithms[index]))
					{
					this.algorithms[index] = val;
					this.modified = true;
					}
				break;
			// Reached only for an index outside 0 to 7.
			default:
				throw new IllegalArgumentException("invalid operation");
			}
		}
	/**
		Sets the cryptographic algorithms to be used by the
		operations (encryption, verification,...).  A null array will
		select the default algorithms in DEFAULT_ALGORITHMS.
		@param algorithms An array of two-membered arrays:
		[[<operation>, <algorithm>], ...].
		May be null which means to use the default algorithms.
		@exception IllegalArgumentException If a misplaced two-membered
			array or an invalid operation is found.
	*/
	public void setAlgorithms(String [][] algorithms)
		throws NoSuchAlgorithmException
		{
		if (algorithms == null)
			algorithms = DEFAULT_ALGORITHMS;
		// Entries are applied in order, so a later entry for the same operation wins, and an
		// exception partway through leaves the earlier entries applied.
		for (int i = 0; i < algorithms.length; i++)
			{
			if (algorithms[i].length != 2)
				throw new IllegalArgumentException("algorithm " + i
					+ ": 2 members expected, got " + algorithms[i].length);
			// Operation names are matched case-insensitively, through getOperationIndex.
			setAlgorithm(getOperationIndex(algorithms[i][0]), algorithms[i][1]);
			}
		}
	/**
		Gets the current algorithm selections,
		regardless whether the originals have been the defaults or not.
		The result array will have 2-membered arrays of the pattern
		[["SaltGen", <the algorithm>],
			["IVGen", <the algorithm>],
			...].  To obtain the algorithm for operation i, you'd write
		String[][] algorithms = config.getAlgorithms();
		String algorithm = algorithms[i][1];
	*/
	public String [][] getAlgorithms()
		{
		// New arrays are built on each call, so changing the result does not change this object.
		String[][] result = new String[OPERATION_COUNT][];
		for (int i = 0; i < OPERATION_COUNT; i++)
			result[i] = new String[] { OPERATION_NAMES[i], algorithms[i] };
		return result;
		}
	/**
		Clears the modified flag.
	*/
	public void clearModified()
		{
		// Logged at INFO every time it is called.
		log.info("clearing modified");
		this.modified = false;
		}
	}
