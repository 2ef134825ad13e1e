/*
 * Serves as the base for per-account localized text. Subclasses supply the raw sections, locales,
 * content-type rules, id and account id, and this class loads each one on first use under the
 * instance lock and keeps it. Locale lookups fall back from a full locale such as en_US_POSIX to
 * en_US and en, and then to the default locale, which is the first configured locale or the JVM
 * default. Body texts become Template objects, and envelope, library and message-bar values become
 * JSON strings; each map is built once and returned unmodifiable.
 */
package com.norsarix.envelope;

import com.norsarix.templateengine.compile.Template;
import com.norsarix.util.JsonCodec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class LocalizedTextSource
{
    /**
     * Each field is filled lazily by its synchronized getter and never reset, so a load method
     * that returns null is called again on the next access.
     */
    private String cachedId = null;
    private Map locales = null;
    private Map bodyText = null;
    private Map bodyHtml = null;
    private Map envelope = null;
    private Map library = null;
    private Map messageBar = null;
    private String[][] contentTypes = null;
    private Object value = null;
    private String defaultLocale = null;
    private Map bodyTextMap = null;
    private Map htmlTextMap = null;
    private Map envelopeStrings = null;
    private Map libraryStrings = null;
    private Map messageBarStrings = null;
    private String extraTag = null;
    private LinkedHashMap contentTypePatterns = null;
    private String defaultContentType = null;

    public abstract long getAccountId();
    protected abstract Map buildLocales();
    protected abstract String computeId();
    protected abstract String[][] loadContentTypes();
    protected abstract Map loadBodyText();
    protected abstract Map loadBodyHtml();
    protected abstract Map loadLibrary();
    protected abstract Map loadEnvelope();
    protected abstract Map loadMessageBar();

    /**
     * Compiles the patterns in their given order so getContentType tries them first to last. The
     * type in the last pair also becomes the default content type.
     */
    private synchronized LinkedHashMap getContentTypePatterns()
    {
        if (contentTypePatterns == null)
        {
            String[][] contentTypes = getContentTypes();
            if (contentTypes != null)
            {
                contentTypePatterns = new LinkedHashMap();
                for (int i = 0; i < contentTypes.length; ++i)
                    contentTypePatterns.put(Pattern.compile(contentTypes[i][0]),contentTypes[i][1]);
                defaultContentType = contentTypes[contentTypes.length - 1][1];
            }
        }
        return contentTypePatterns;
    }

    public Template getText(String key)
    {
        return (Template) lookup(getBodyTextMap(),key);
    }

    /**
     * Builds the identity value of a source: the id and account id as a two-element string array,
     * or null for a null id or a negative account id. EnvelopeTextCache uses it with an empty id
     * for accounts it has not cached.
     */
    public static Object makeKey(String id, long accountID)
    {
        return (id == null || accountID < 0) ?
                null : new String[] { id, String.valueOf(accountID) };
    }

    /**
     * Example: the key "en_US" tries "en_US" and then "en"; if neither is present, the default
     * locale's entry is returned even when that is null. A null key starts the search from the
     * default locale.
     */
    private Object lookup(Map map, String key)
    {
        Object result = null;

        // resolve the locale key
        if (key == null)
            key = getDefaultLocale();

        // find the locale we need, dropping one '_' suffix at a time
        int lastIdx = key.length();
        // Each step moves lastIdx to the last '_' before the current cut, so the loop ends at -1
        // once no shorter prefix exists. A break keeps lastIdx non-negative and so skips the
        // fallback.
        for (; lastIdx >= 0; lastIdx = key.lastIndexOf('_',--lastIdx))
            if ((result = map.get(key.substring(0,lastIdx))) != null)
                break;

        // we may need to use the default locale some kind of way...
        if (lastIdx < 0)
            result = map.get(getDefaultLocale());
        return result;
    }

    /**
     * Unlike lookup, a locale whose map exists but lacks the field does not stop the search, and
     * shorter prefixes and then the default locale are tried. key must not be null.
     */
    private String lookupNested(Map map, String key, String field)
    {
        Map nested;
        String result = null;

        // find the locale we need, dropping one '_' suffix at a time
        int lastIdx = key.length();
        for (; lastIdx >= 0; lastIdx = key.lastIndexOf('_',--lastIdx))
        {
            if ((nested = (Map) map.get(key.substring(0,lastIdx))) == null)
                continue;

            if ((result = (String) nested.get(field)) != null)
                break;
        }

        // we may need to use the default locale some kind of way...
        if (lastIdx < 0)
        {
            if ((nested = (Map) map.get(getDefaultLocale())) != null)
                result = (String) nested.get(field);
        }
        return result;
    }

    private Map unmodifiableMap(Map map)
    {
        return (map != null) ? Collections.unmodifiableMap(map) : null;
    }

    /**
     * Copies the map rather than wrapping it, compiling every value, which must be a string, into
     * a Template once so later lookups reuse it.
     */
    private Map toTemplateTexts(Map map)
    {
        if (map != null)
        {
            HashMap newMap = new HashMap();
            for (Iterator iterator = map.entrySet().iterator();
                iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                newMap.put(entry.getKey(),new Template((String) entry.getValue()));
            }
            map = newMap;
        }
        return unmodifiableMap(map);
    }

    /**
     * Each value, whatever its JSON type, is replaced by its serialized JSON text.
     */
    private Map toJsonValues(Map map)
    {
        if (map != null)
        {
            HashMap newMap = new HashMap();
            for (Iterator iterator = map.entrySet().iterator();
                iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                newMap.put(entry.getKey(),JsonCodec.stringify(entry.getValue()));
            }
            map = newMap;
        }
        return unmodifiableMap(map);
    }

    private synchronized Map getBodyTextMap()
    {
        if (bodyTextMap == null)
            bodyTextMap = toTemplateTexts(getBodyText());
        return bodyTextMap;
    }

    private synchronized Map getHtmlTextMap()
    {
        if (htmlTextMap == null)
            htmlTextMap = toTemplateTexts(getBodyHtml());
        return htmlTextMap;
    }

    private synchronized Map getEnvelopeStrings()
    {
        if (envelopeStrings == null)
            envelopeStrings = toJsonValues(getEnvelope());
        return envelopeStrings;
    }

    private synchronized Map getLibraryStrings()
    {
        if (libraryStrings == null)
            libraryStrings = toJsonValues(getLibrary());
        return libraryStrings;
    }

    private synchronized Map getMessageBarStrings()
    {
        if (messageBarStrings == null)
            messageBarStrings = toJsonValues(getMessageBar());
        return messageBarStrings;
    }

    public synchronized Template getHtmlText(String key)
    {
        return (Template) lookup(getHtmlTextMap(),key);
    }

    public final synchronized String getId() 
    {
        if (cachedId == null)
            cachedId = computeId();
        return cachedId;
    }

    public final String getContentType(String emailAddress)
    {
        Set entries;
        LinkedHashMap patterns = getContentTypePatterns();
        String domain = emailAddress.substring(emailAddress.lastIndexOf('@') + 1);

        for (Iterator iterator = (entries = patterns.entrySet()).iterator();
             iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((Pattern) entry.getKey()).matcher(domain).matches())
                return (String) entry.getValue();
        }
        return getDefaultContentType();
    }

    protected Object computeValue()
    {
        return makeKey(getId(),getAccountId());
    }

    public String getEnvelopeString(String key)
    {
        return (String) lookup(getEnvelopeStrings(),key);
    }

    /**
     * Computed once through computeValue, which subclasses may override.
     */
    public final synchronized Object getValue()
    {
        if (value == null)
            value = computeValue();
        return value;
    }

    public String getLibraryString(String key)
    {
        return (String) lookup(getLibraryStrings(),key);
    }

    /**
     * Looks up in the raw envelope section, not in the JSON-string copy used by getEnvelopeString.
     */
    public Map getEnvelopeMap(String key)
    {
        return (Map) lookup(getEnvelope(),key);
    }

    public final synchronized Map getLocales()
    {
        if (locales == null)
        {
            locales = buildLocales();
            locales = unmodifiableMap(locales);
        }
        return locales;
    }

    public Map getMessageBarMap(String key)
    {
        return (Map) lookup(getMessageBar(),key);
    }

    public String getMessageBarJson(String key)
    {
        Object result = lookup(getMessageBarStrings(),key);
        return JsonCodec.stringify(result);
    }

    /**
     * section is the locale, and type is the field within that locale's envelope entry.
     */
    public String getString(String section, String type)
    {
        return lookupNested(getEnvelope(),section,type);
    }

    public String getLocalizedString(Locale locale, String name)
    {
        return getString(locale.toString(),name);
    }

    public final synchronized Map getBodyText()
    {
        if (bodyText == null)
        {
            bodyText = loadBodyText();
            bodyText = unmodifiableMap(bodyText);
        }
        return bodyText;
    }

    public final synchronized Map getBodyHtml()
    {
        if (bodyHtml == null)
        {
            bodyHtml = loadBodyHtml();
            bodyHtml = unmodifiableMap(bodyHtml);
        }
        return bodyHtml;
    }

    public final synchronized Map getEnvelope()
    {
        if (envelope == null)
            envelope = loadEnvelope();
        return envelope;
    }

    public final synchronized Map getLibrary()
    {
        if (library == null)
        {
            library = loadLibrary();
            library = unmodifiableMap(library);
        }
        return library;
    }

    public final synchronized Map getMessageBar()
    {
        if (messageBar == null)
        {
            messageBar = loadMessageBar();
            messageBar = unmodifiableMap(messageBar);
        }
        return messageBar;
    }

    public final synchronized String[][] getContentTypes()
    {
        if (contentTypes == null)
            contentTypes = loadContentTypes();
        return contentTypes;
    }

    /**
     * For JsonTextSource the locales map keeps the JSON order, so the first listed locale becomes
     * the default.
     */
    public final synchronized String getDefaultLocale()
    {
        if (defaultLocale == null)
        {
            Map locales;
            if ((locales = getLocales()).size() > 0)
                defaultLocale = (String) locales.keySet().iterator().next();
            else
                defaultLocale = Locale.getDefault().toString();
        }
        return defaultLocale;
    }

    /**
     * The default is set only as a side effect of compiling the patterns, so it stays null when
     * there are no content types.
     */
    public synchronized String getDefaultContentType()
    {
        if (defaultContentType == null)
            getContentTypePatterns();
        return defaultContentType;
    }
}
