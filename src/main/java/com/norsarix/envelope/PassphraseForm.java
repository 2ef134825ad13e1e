package com.norsarix.envelope;

import com.norsarix.config.ConfigProvider;
import com.norsarix.config.ConfigSource;
import com.norsarix.templateengine.TemplateEngine;
import com.norsarix.templateengine.TemplateException;
import com.norsarix.util.JsonCodec;
import com.norsarix.util.StringConversion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contains data associated with a passphrase form: field entries and the
 * parameters for <code>TemplateEngine</code> that will generate the client
 * side HTML page.
 */
public class PassphraseForm
{
    /**
     * Shared by every form and exposed through getLogger for the other classes of this package.
     */
    private static final Logger logger = Logger.getLogger(PassphraseForm.class);

    /**
     * Resolved once when the class loads; when it is null, relative paths are taken as plain files
     * against the working directory.
     */
    private static ConfigSource fileResolver =
    ConfigProvider.getService();

    private String name = null;
    private String templateName = "postx";
    private String encoding = "ISO-8859-1";
    /**
     * Template properties; a key is present only while its value is non-empty, so absence means
     * unset or false.
     */
    private Map values = new HashMap(); // property name/value
    private List graphics = new ArrayList(); // GraphicEntry
    private List fields = new ArrayList(); // FormField
    private String filePath;
    private File file;
    private boolean validateOnSubmit = true;
    private boolean strict = false;
    private boolean autoSave = true;
    private String title = null;
    private boolean hidePassphrase = false;
    private boolean noCache = false;
    private boolean showCompanyURL = false;
    private boolean showHelpLink = false;
    private boolean showForgotLink = false;
    private boolean showNotListed = false;
    private boolean loaded;

    /**
     * Initializes a new empty instance of this class.
     */
    public PassphraseForm()
    {
	// The constructor seeds the key defaults: no separator, and case-insensitive key entry stored
	// as keyCaseSensitive "0" and keyCaseInsensitive "1".
	setKeyFieldSeparator(null);
	setKeyCaseSensitive(false);
    }

    

    private Map getValues() {
		return values;
	}



    /**
     * Package access to the live property map, used by GraphicEntry to expand its link and alt
     * templates against the form's values.
     */
    static Map valuesOf(PassphraseForm form)
    {
	return form.getValues();
    }



	/**
     * Gets a copy of the array of form graphics.
     */
    public GraphicEntry[] getGraphics()
    {
	// The returned array is new each call, but its elements are the same GraphicEntry objects the
	// form holds.
	return (GraphicEntry[])graphics.toArray
	(new GraphicEntry[graphics.size()]);
    } // getGraphics



    /**
     * Sets the encoding; null or empty means ISO-8859-1.
     */
    public void setEncoding(String encoding) throws UnsupportedEncodingException
    {
	// fails with UnsupportedEncodingException for an unknown encoding
	if (null != (encoding = emptyToNull(encoding)))
	    new String(new byte[0], encoding);
	else
	    encoding = "ISO-8859-1";
	// Only an encoding the platform accepts gets here, because the empty-string conversion above
	// throws for an unknown name.
	this.encoding = encoding;
    } // setEncoding



    /**
     * Gets the encoding
     */
    public String getEncoding()
    {
	return encoding;
    } // getEncoding



    /**
     * Sets the passphrase-not-shown URL.
     */
    public void setPassphraseNotShownURL(String URL)
    {
	setValue("passphraseNotShownURL", emptyToNull(URL));
    }



    /**
     * Loads the images of the form's graphics. Returns true on the first
     * call or if any graphic reports a change.
     */
    public boolean loadGraphics(boolean forAll) throws IOException
    {
	// The first call always reports a change so the caller builds its output at least once, even
	// when there are no graphics.
	boolean modified;
	if (loaded == false)
	{
	    loaded = true;
	    modified = true;
	}
	else
	    modified = false;
        // Every graphic is loaded; there is no early exit on the first change, so all image caches
        // stay current.
        for (int i = 0, size = graphics.size(); i < size; ++i)
	{
	    GraphicEntry graphic = (GraphicEntry)graphics.get(i);
	    if (graphic.loadImages(forAll))
		modified = true;
	}
	return modified;
    } // loadGraphics



    /**
     * Sets <code>flag</code> to <code>"1"</code> or, if false, removes it.
     */
    public void setFlag(String flag, boolean value)
    {
	// Flags share the values map, so isFlagSet and template lookups see them as "1" or as absent.
	putFlag(values, flag, value);
    } // setFlag



    /**
     * Sets or, if null or empty, removes the value of a property.
     */
    public void setValue(String property, String value)
    {
	putOrRemove(values, property, value);
    }



    /**
     * Returns a value specified earlier by <code>setValue</code>.
     */
    public String getValue(String property)
    {
	return (String)values.get(property);
    }



    /**
     * Checks if <code>property</code> is set to <code>"1"</code>.
     */
    public boolean isFlagSet(String property)
    {
	return "1".equals(values.get(property));
    }



    /**
     * Sets the strict flag.
     * <br>The default is not strict.
     */
    public void setStrict(boolean arg)
    {
	strict = arg;
    }



    /**
     * Sets the title.
     */
    public void setTitle(String error)
    {
	// Only stored; no getter or map entry exposes it here.
	this.title = error;
    }



    /**
     * Sets the URL of the company page.
     */
    public void setCompanyURL(String URL)
    {
	setValue("companyURL", emptyToNull(URL));
    } // setCompanyURL



    /**
     * Sets visibility of a link to Company page
     */
    public void setShowCompanyURL(boolean arg)
    {
	showCompanyURL = arg;
    } // setShowCompanyURL



    /**
     * Gets visibility of a link to Company page
     */
    public boolean isShowCompanyURL()
    {
	return showCompanyURL;
    } // isShowCompanyURL



    /**
     * Sets the URL for the <b>Help</b> link.
     */
    public void setHelpURL(String URL)
    {
	setValue("helpURL", emptyToNull(URL));
    }



    /**
     * Sets visibility of a link to Help page
     */
    public void setShowHelpLink(boolean arg)
    {
	showHelpLink = arg;
    } // setShowHelpLink



    /**
     * Gets visibility of a link to Help page
     */
    public boolean isShowHelpLink()
    {
	return showHelpLink;
    } // isShowHelpLink



    /**
     * Gets the URL for the forgotten password link.
     */
    public String getForgotPasswordURL()
    {
	return getValue("forgotPasswordURL");
    }



    /**
     * Sets the URL for the forgotten password link.
     */
    public void setForgotPasswordURL(String URL)
    {
	setValue("forgotPasswordURL", emptyToNull(URL));
    }



    /**
     * Sets visibility of a link to Forgot Password page
     */
    public void setShowForgotLink(boolean arg)
    {
	showForgotLink = arg;
    } // setShowForgotLink



    /**
     * Gets visibility of a link to Forgot Password page
     */
    public boolean isShowForgotLink()
    {
	return showForgotLink;
    } // isShowForgotLink



    /**
     * Sets the URL for the <b>Not listed</b> link.
     */
    public void setNotListedURL(String URL)
    {
	setValue("notListedURL", emptyToNull(URL));
    }



    /**
     * Sets visibility of a link to Not Listed page
     */
    public void setShowNotListed(boolean arg)
    {
	showNotListed = arg;
    } // setShowNotListed



    /**
     * Gets visibility of a link to Not Listed page
     */
    public boolean isShowNotListed()
    {
	return showNotListed;
    } // isShowNotListed



    /**
     * Sets whether key entry is case sensitive, storing both the
     * <code>keyCaseSensitive</code> and <code>keyCaseInsensitive</code>
     * values.
     */
    public void setKeyCaseSensitive(boolean arg)
    {
	// Both keys are always written as "0" or "1", never removed, so templates can test either one;
	// "0" is non-empty and therefore stays in the map.
	setValue("keyCaseSensitive", arg? "1": "0");
	setValue("keyCaseInsensitive", arg? "0": "1");
    } // setKeyCaseSensitive



    /**
     * Sets the separator of the key fields or, if null or empty, removes it.
     */
    public void setKeyFieldSeparator(String separator)
    {
	setValue("keyFieldSeparator", emptyToNull(separator));
    } // setKeyFieldSeparator



    /**
     * Gets whether the form is validated on submit.
     */
    public boolean isValidateOnSubmit()
    {
	return validateOnSubmit;
    }



    /**
     * Enables/disables validation on submit. The
     * default is enabled (<code>true</code>).
     */
    public void setValidateOnSubmit(boolean arg)
    {
	validateOnSubmit = arg;
    }



    /**
     * Gets the form's symbolic name.
     */
    public String getName()
    {
	return name;
    } // getName



    /**
     * Gets the symbolic name of the template used to generate the HTML page
     * for this form
     */
    public String getTemplateName()
    {
	return templateName;
    } // getTemplateName



    /**
     * Sets the name.
     */
    public void setName(String name)
    {
	// Throws NullPointerException for null and IllegalArgumentException for an empty name;
	// registerIn uses this name as the map key.
	this.name = requireNonEmpty(name, true);
    } // setName



    /**
     * Sets the symbolic name of the HTML template.
     * @throws	TemplateException
     *		Thrown if no template by the specified name is known to
     *		the <code>TemplateEngine</code>
     */
    public void setTemplateName(String templateName)
    throws TemplateException
    {
	// Null or empty falls back to the engine's default; the old name is kept when the check below
	// throws.
	String name = emptyToNull(templateName);
	if (name == null)
	    name = TemplateEngine.getInstance().getDefaultName();
	if (!TemplateEngine.getInstance().isAvailable(name))
	    throw new TemplateException(name);
	this.templateName = name;
    } // setTemplateName



    /**
     * Sets whether the passphrase is hidden. The default is false.
     */
    public void setHidePassphrase(boolean arg)
    {
	this.hidePassphrase = arg;
    }



    /**
     * Gets whether the passphrase is hidden. The default is false.
     */
    public boolean isHidePassphrase()
    {
	return hidePassphrase;
    }



    /**
     * Enables/disables the auto save feature.
     * <br/>The default is <code>true</code>.
     */
    public void setAutoSave(boolean arg)
    {
	autoSave = arg;
    }



    /**
     * Reports this form's autoSave option.
     */
    public boolean isAutoSave()
    {
	return autoSave;
    }



    /**
     * Gets the strict flag.
     */
    public boolean isStrict()
    {
	return strict;
    }



    /**
     * Sets the form's file after checking that it exists and can be read.
     * @throws FileNotFoundException <code>path</code> points to a
     *			non-existing file.
     */
    public void setFilePath(String path)
    throws IOException
    {
	// Validation happens before any field is written, so a failed call leaves the previous path
	// and file in place.
	path = requireNonEmpty(path, true);
	File file = resolveFile(path);
	if (!file.exists())
	    throw new FileNotFoundException(file.getPath() + " doesn't exist");
	else
	if (!file.canRead())
	    throw new IOException(file.getPath() + " can't be read");
	// Keeps the caller's relative path next to the resolved File.
	filePath = path;
	this.file = file;
    } // setFilePath



    /**
     * Adds a field to the form, setting the field's index.
     */
    public void addField(FormField field)
    {
	// The index is the position in the list, so the entry names run key1, key2, and so on in
	// insertion order; each field must already have its entry set or setIndex fails.
	field.setIndex(fields.size());
	fields.add(field);
    } // addField



    /**
     * Registers the specified form under its name.
     */
    public void registerIn(Map context)
    {
	// A form with a null name is stored under the null key, as the map allows.
	context.put(name, this);
    } // registerIn



    /**
     * Sets the no-cache flag.
     */
    public void setNoCache(boolean arg)
    {
	noCache = arg;
    } // setNoCache



    /**
     * Gets the no-cache flag.
     */
    public boolean isNoCache()
    {
	return noCache;
    } // isNoCache

    
    /**
     * Adds a graphic to the form and attaches it to this form.
     */
    public void addGraphic(GraphicEntry graphic) {
	// Linking back first lets the graphic expand its templates against this form's values.
	graphic.setForm(this);
	graphics.add(graphic);
    }



    /**
     * If <code>propertyVal</code> is <code>true</code>, sets
     * <code>propertyRef</code> to <code>"1"</code>, otherwise
     * <code>propertyRef</code> gets removed from <code>values</code>.
     */
    public static void putFlag(Map values, String propertyRef,
    boolean propertyVal)
    {
	// False removes the key rather than storing "0", unlike setKeyCaseSensitive.
	putOrRemove(values, propertyRef, propertyVal? "1": null);
    }



    /**
     * Fills a map with this form's values, graphics and fields for use by
     * <code>TemplateEngine</code>, and puts the fields as a JSON array under
     * <code>"fields"</code>.
     *
     * @param map	The map to fill; when <code>null</code>, a new one is created.
     * @param prefix	The multimedia subdirectory passed to each graphic.
     */
    public Map toMap(Map map, String prefix)
    {
	// The initial capacity assumes about 14 entries per field and divides by 0.75 so the default
	// load factor isn't exceeded; for example 10 values, 2 graphics and 3 fields give
	// (10+2+42)*4/3 = 72.
	int i, gfxCount = graphics.size(), fieldCount = fields.size();
	if (map == null)
	    map = new HashMap((values.size() + gfxCount + 14 * fieldCount) * 4 / 3);
	// Values go in first, so graphic and field keys written later overwrite any property with the
	// same name.
	map.putAll(values);
	for (i = 0; i < gfxCount; ++i)
	    ((GraphicEntry)graphics.get(i)).
		fillMap(map, "graphic", prefix);
	for (i = 0; i < fieldCount; ++i)
	    ((FormField)fields.get(i)).fillMap(map, "field");
	// Fields are separated by CRLF in the embedded JSON.
	map.put("fields", toJsonArray(null, "\r\n").toString());
	return map;
    }



    /**
     * Adds object's fields to <code>buf</code> as a JSON array with
     * single quotes, putting the separator string <i>sep</i> after the
     * comma between field objects.
     * @param	buf - the buffer for the output; when null, a new one is created
     * @param	sep - the separator string inserted between fields
     */
    public StringBuffer toJsonArray(StringBuffer buf, String sep)
    {
	int i;
	if (buf == null)
	    buf = new StringBuffer();
	// The last field is written after the loop without a trailing comma, so the array has no
	// dangling separator; with 3 fields, count is 2, two fields get ",sep" and the third is
	// appended alone.
	int count = fields.size() - 1;
	buf.append("[");
	for (i = 0; i < count; ++i)
	{
	    FormField field = (FormField)fields.get(i);
	    field.appendJson(buf, sep);
	    buf.append(',').append(sep);
	}
	if (count >= 0)
	    ((FormField)fields.get(i)).appendJson(buf, sep);
	return buf.append("]");
    }



    /**
     * Gets a handle of the form's file.
     */
    public File getFile()
    {
	return file;
    }



    /**
     * Single point where relative paths meet the configured resolver.
     */
    private static File resolveFile(String relPath)
    {
	return ((fileResolver != null)?
	    fileResolver.resolveFile(relPath):
	    new File(relPath)
	);
    }



    static File toFile(String relPath)
    {
	return resolveFile(relPath);
    }



    static Logger getLogger()
    {
	return logger;
    }



    private static String emptyToNull(String value)
    {
	return requireNonEmpty(value, false);
    }



    static String cleanValue(String value)
    {
	return emptyToNull(value);
    }



    static String checkRequired(String value, boolean required)
    {
	return requireNonEmpty(value, required);
    }



    private static void putOrRemove(Map map, String propertyRef,
    String propertyVal)
    {
	// Empty strings are treated like null, so a property cannot hold "".
	if (null != propertyVal && propertyVal.length() > 0)
	    map.put(propertyRef, propertyVal);
	else
	    map.remove(propertyRef);
    }



    private static StringBuffer appendJsonEntry
    (
	StringBuffer arg,
	String property,
	String value
    )
    {
	// A null value adds nothing, so optional JSON members are just left out.
	if (value != null)
	{
	    // A comma is written only when the buffer already holds text, which makes the separator
	    // depend on everything in the buffer, not just this object.
	    if (arg.length() > 0)
		arg.append(',');
	    arg.
		append(JsonCodec.quote(property, '\'')).
		append(':').
		append(JsonCodec.quote(value, '\''));
	}
	return arg;
    } // appendJsonEntry



    static StringBuffer appendJsonPair
    (
	StringBuffer arg,
	String property,
	String value
    )
    {
	return appendJsonEntry(arg, property, value);
    } // appendJsonPair



    /**
     * With require set, null and empty throw; without it, empty becomes null and any other value
     * is returned unchanged.
     */
    private static String requireNonEmpty(String value, boolean require)
    {
	if (value == null)
	{
	    if (require)
		throw new NullPointerException("a required String is null");
	}
	else
	if (value.length() == 0)
	    if (require)
		throw new IllegalArgumentException("a required String is empty");
	    else
		value = null;
	return value;
    } // requireNonEmpty



    private static String prefixKey(String prefix, String suffix)
    {
	// A null prefix yields the bare suffix, while an empty prefix yields the suffix with no dot;
	// for example "field" and "user" give "field.user".
	if (prefix != null)
	{
	    if (prefix.length() > 0)
		prefix = new StringBuffer().append(prefix).append(".").toString();
	    prefix = new StringBuffer().append(prefix).append(suffix).toString();
	}
	else
	    prefix = suffix;
	return prefix;
    } // prefixKey



    static String prefixName(String prefix, String suffix)
    {
	return prefixKey(prefix, suffix);
    }



    private static String buildHtmlAttribute(String name, String value)
    {
	// The value is HTML-escaped and wrapped in single quotes; the name is written as is.
	return new StringBuffer().append(name).append("='").
	    append(StringConversion.HTMLEscape(value)).
	    append("'").toString();
    } // buildHtmlAttribute



    static String htmlAttribute(String name, String value)
    {
	return buildHtmlAttribute(name, value);
    }



}
