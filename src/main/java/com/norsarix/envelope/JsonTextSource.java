/*
 * Adapts a parsed JSON object to LocalizedTextSource. The constructor keeps the given map itself,
 * and each load method reads one part of it, mostly from the "text" object keyed by section name,
 * for the base class to cache. This raw map is also what EnvelopeTextCache writes back to disk
 * through getData.
 */
package com.norsarix.envelope;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.norsarix.util.JsonCodec;
import org.apache.log4j.Logger;

public class JsonTextSource extends LocalizedTextSource
{
    private static Logger log = Logger.getLogger(JsonTextSource.class);
    private Map identity, data;

    public JsonTextSource(String serialized) throws ParseException
    {
        this((Map) JsonCodec.parse(serialized));
    }

    /**
     * Turns a JSON array of [locale, name] pairs into an insertion-ordered map, so the first pair
     * becomes the base class's default locale. A pair with one element maps to "", an empty pair
     * is skipped, and a null input stays null.
     */
    private LinkedHashMap toOrderedMap(Object obj)
    {
        LinkedHashMap result = null;
        if (obj != null)
        {
            LinkedHashMap ordered = new LinkedHashMap();
            Object[] items = (Object[]) obj;
            for (int i = 0; i < items.length; ++i)
            {
                Object[] item;
                if ((item = (Object[]) items[i]).length > 0)
                    ordered.put(item[0],(item.length > 1) ? item[1] : "");
            }
            result = ordered;
        }
        return result;
    }

    public JsonTextSource(Map cfg)
    {
        data = cfg;
    }

    private Map getTextSection(String key)
    {
        Map regionMap = (Map) data.get("text");
        return (regionMap == null) ? null : (Map) regionMap.get(key);
    }

    /**
     * Built once and then reused; it holds only the id and the account id as a string.
     */
    private synchronized Map getIdentity()
    {
        if (identity == null)
        {
            identity = new HashMap();
            identity.put("id", getId());
            identity.put("accountID", String.valueOf(getAccountId()));
        }
        return identity;
    }

    /**
     * The account id is stored as a JSON string and is parsed again on every call.
     */
    @Override
    public long getAccountId()
    {
        String id = (String) data.get("accountID");
        return Long.parseLong(id);
    }

    @Override
    protected String computeId()
    {
        return (String) data.get("id");
    }

    @Override
    protected Map buildLocales()
    {
        return toOrderedMap(data.get("locales"));
    }

    @Override
    protected Map loadBodyText()
    {
        return getTextSection("messageBodyText");
    }

    /**
     * Returns the full data map when the argument is non-null and differs from this source's id,
     * and otherwise only the identity map. getData passes "", so it gets the full map unless the
     * id is itself "".
     */
    public Map getDataFor(String accountID)
    {
        return ((accountID != null && !accountID.equals(getId()))) ?
            data : getIdentity();
    }

    @Override
    protected Map loadBodyHtml()
    {
        return getTextSection("messageBodyHTML");
    }

    @Override
    protected Map loadEnvelope()
    {
        return getTextSection("envelope");
    }

    @Override
    protected Map loadLibrary()
    {
        return getTextSection("library");
    }

    @Override
    protected Map loadMessageBar()
    {
        return getTextSection("messagebar");
    }

    /**
     * Each element of contentTypeByPattern is a [regex, content type] pair, kept in matching
     * order; if the key is absent the result is null.
     */
    @Override
    protected String[][] loadContentTypes()
    {
        String[][] result = null;
        if (data.containsKey("contentTypeByPattern"))
        {
            Object[] items = (Object[]) data.get("contentTypeByPattern");
            result = new String[items.length][2];
            for (int i = 0; i < items.length; ++i)
            {
                Object[] item;
                item = (Object[]) items[i];
                result[i][0] = (String) item[0];
                result[i][1] = (String) item[1];
            }
        }
        return result;
    }

    /**
     * storeAndResolve uses this to tell a source that carries texts from one that only names an
     * account.
     */
    public boolean hasText()
    {
        return data.containsKey("text");
    }

    public Map getData()
    {
        return getDataFor("");
    }

    public String toJson()
    {
        return JsonCodec.stringify(getData());
    }
}
