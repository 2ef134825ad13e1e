/*
 * Keeps per-account envelope text sources in a process-wide map whose keys are an account id
 * followed by a domain. The map is saved as a JSON file under the configured base path, next to a
 * SHA-256 digest file that guards it. The static block loads the default texts first, then the
 * saved cache, and deletes both files when the digest does not match. parseResponse turns a JSON
 * array of source objects into a CompositeSource, passing each source through storeAndResolve,
 * which rewrites both files on every update. getTextFor and getSerializedText read back from the
 * same map and fall back to the default texts when nothing is cached.
 */
package com.norsarix.envelope;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.norsarix.config.ConfigProvider;
import com.norsarix.util.Base64Util;
import com.norsarix.util.FileUtils;
import com.norsarix.util.JsonCodec;
import org.apache.log4j.Logger;

public class EnvelopeTextCache
{
    private static final Logger log = Logger.getLogger(EnvelopeTextCache.class);
    /**
     * Read once at class load; the default file, the cache file and the hash file all live in this
     * directory.
     */
    private static String cacheDir = ConfigProvider.getService().getBasePath();
    private static LocalizedTextSource defaultTexts;
    private static File cacheFile;
    private static File hashFile;
    /**
     * Maps keys from buildKey to JsonTextSource instances. The synchronized wrapper makes single
     * get and put calls atomic, while iteration and the put-then-write sequence lock on the map
     * explicitly.
     */
    private static Map cache;

    static
    {
        byte[] saved = null;
        File file = null;

        // see if we have a default text source
        try
        {
            // A default file that exists but fails to parse only logs a warning, which leaves
            // defaultTexts null so the next check substitutes LocalizedMessages.
            if ((file = new File(cacheDir,"envelopeTextDefault.json")).exists())
            {
                try
                {
                    defaultTexts = new JsonTextSource(
                            FileUtils.readFileToStringWithEncoding(file,"UTF-8"));
                }
                catch (ParseException e)
                {
                    log.warn("Unable to parse \"" + file.getAbsolutePath() + "\"",e);
                }
            }
            if (defaultTexts == null)
                defaultTexts = new LocalizedMessages();
        }
        catch (IOException e)
        {
            // Here defaultTexts ends up null, so getDefaultTexts and every fallback path in this
            // class return null.
            log.fatal("Unable to load envelope configuration files",e);
            defaultTexts = null;
        }

        // try to initialize a cache object
        cacheFile = new File(cacheDir,"envelopeTextCache.json");
        hashFile = new File(cacheDir,"envelopeTextCache.sha256");
        cache = Collections.synchronizedMap(new HashMap());
        try
        {
            saved = FileUtils.readFileToByteArray(cacheFile);
            // The hash file holds the digest bytes written by storeAndResolve. The digest of the
            // whole cache file must equal them byte for byte; otherwise both files are deleted and
            // nothing is loaded.
            if (!Arrays.equals(Base64Util.digest("sha256",saved),
                    FileUtils.readFileToByteArray(hashFile)))
            {
                log.warn("Cache file corrupted. Deleting " + cacheFile.getAbsolutePath() + " and "
                        + hashFile.getAbsolutePath());
                cacheFile.delete();
                hashFile.delete();
                saved = null;
            }
            if (saved != null)
            {
                String serialized = new String(saved,"UTF-8");
                // The saved JSON is one object mapping each cache key to a source's raw data map,
                // and each map is wrapped in a new JsonTextSource.
                Map items = (Map) JsonCodec.parse(serialized);
                Map.Entry entry;
                String key;
                for (Iterator iterator = items.entrySet().iterator();
                        iterator.hasNext();)
                {
                    entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    cache.put(key,new JsonTextSource((Map) entry.getValue()));
                }
                log.info("Successfully loaded envelope text cache from file "
                        + cacheFile.getAbsolutePath() + " comparing to hash file "
                        + hashFile.getAbsolutePath());
            }
        }
        catch (FileNotFoundException e)
        {
            log.debug("Envelope cache or hash file not found",e);
        }
        catch (UnsupportedEncodingException e)
        {
            log.fatal("UTF-8 not supported?",e);
        }
        catch (IOException e)
        {
            log.fatal("Unable to read cache or hash file",e);
        }
        catch (ParseException e)
        {
            log.fatal("Unable to parse cache file",e);
        }
        // Any failure to load leaves an empty synchronized map.
        if (saved == null)
            cache = Collections.synchronizedMap(new HashMap());
    }

    private EnvelopeTextCache()
    {
    }

    /**
     * Can be null when the default file could not be read, and callers pass that null through as
     * their fallback.
     */
    public static LocalizedTextSource getDefaultTexts()
    {
        return defaultTexts;
    }

    /**
     * Picks the result case by case. A null source, or one whose account id is zero or negative,
     * yields the defaults. A source without a "text" section only names an account and resolves to
     * whatever is cached under its key, which may be null. A source with text replaces the cache
     * entry, is written to disk and is returned itself.
     */
    private static LocalizedTextSource storeAndResolve(String domain, JsonTextSource texts)
    {
        LocalizedTextSource result;
        String key;
        if (texts == null)
            result = getDefaultTexts();
        else if ((key = keyFor(domain,texts)) == null)
            result = getDefaultTexts();
        else if (!texts.hasText())
            result = (LocalizedTextSource) cache.get(key);
        else
        {
            if (log.isInfoEnabled())
                log.info("Updating cache: " + texts.toJson());
            // Holding the map's lock across the put and both file writes keeps concurrent updates
            // from interleaving the snapshot and the two files.
            synchronized (cache)
            {
                cache.put(key,texts);
                if ((cacheFile != null) && (hashFile != null))
                {
                    FileOutputStream hashOut = null;
                    FileOutputStream cacheOut = null;
                    try
                    {
                        Map snapShot = new HashMap();
                        Map.Entry nextEntry;
                        // The put in the update clause runs after each body step, so every entry
                        // read by next() is copied as its raw data map. Every cached value must be
                        // a JsonTextSource for the cast to succeed.
                        for (Iterator iterator = cache.entrySet().iterator();
                             iterator.hasNext();
                             snapShot.put((String) nextEntry.getKey(),
                                ((JsonTextSource) nextEntry.getValue()).getData()))
                            nextEntry = (Map.Entry) iterator.next();

                        byte[] saved = JsonCodec.stringify(snapShot).getBytes("UTF-8");
                        byte[] digest = Base64Util.digest("sha256",saved);
                        // The digest is written before the content, so a failure between the two
                        // writes can leave a mismatched pair, which the static loader deletes at
                        // the next start.
                        hashOut = new FileOutputStream(hashFile);
                        hashOut.write(digest);
                        log.info("Successfully updated cache hash file "
                                + hashFile.getAbsolutePath());
                        cacheOut = new FileOutputStream(cacheFile);
                        cacheOut.write(saved);
                        log.info("Successfully updated cache content file "
                                + cacheFile.getAbsolutePath());
                    }
                    catch (IOException e)
                    {
                        log.warn("Unable to update cache files",e);
                    }
                    finally
                    {
                        if (hashOut != null)
                        {
                            try
                            {
                                hashOut.close();
                            }
                            catch (IOException e)
                            {
                                log.warn("Unable to close " + hashFile,e);
                            }
                        }
                        if (cacheOut != null)
                        {
                            try
                            {
                                cacheOut.close();
                            }
                            catch (IOException e)
                            {
                                log.warn("Unable to close " + cacheFile, e);
                            }
                        }
                    }
                }
            }
            result = texts;
        }
        return result;
    }

    /**
     * Expects a JSON array of source objects. Each one is run through storeAndResolve in order,
     * and the results are combined in a CompositeSource. A null or empty input, an unparseable
     * string, or a top level or element of the wrong type gives the default texts instead.
     */
    public static LocalizedTextSource parseResponse(String domain, String serialized)
    {
        LocalizedTextSource result = null;
        if (serialized != null)
        {
            try
            {
                Object[] items;
                if ((items = (Object[]) JsonCodec.parse(serialized)) != null && items.length > 0)
                {
                    LocalizedTextSource[] sources;
                    sources = new LocalizedTextSource[items.length];
                    for (int i = 0; i < sources.length; ++i)
                        sources[i] = EnvelopeTextCache.fromMap(domain,(Map) items[i]);
                    result = new CompositeSource(sources);
                }
            }
            catch (ClassCastException e)
            {
                log.warn("Invalid JSON object",e);
                result = null;
            }
            catch (ParseException e)
            {
                log.warn("Unable to parse response",e);
                result = null;
            }
        }
        if (result == null)
            result = getDefaultTexts();
        return result;
    }

    private static LocalizedTextSource fromMap(String domain, Map map)
    {
        return storeAndResolve(domain,new JsonTextSource(map));
    }

    /**
     * version is passed to buildKey as an account id. The list holds the value for account 1 under
     * this domain and, when version differs from 1, the value for that account as well. Example:
     * domain "example.com" with version 7 looks up the keys "1example.com" and "7example.com".
     */
    public static String getSerializedText(String domain, long version)
    {
        ArrayList list = new ArrayList();
        Object defaultData = lookupValue(domain,1);
        if (defaultData != null)
           list.add(defaultData);
        if (version != 1)
        {
            Object data = lookupValue(domain,version);
            if (data != null)
               list.add(data);
        }
        return (list.size() > 0) ? JsonCodec.stringify(list) : null;
    }

    private static String keyFor(String domain, LocalizedTextSource texts)
    {
        return buildKey(domain,texts.getAccountId());
    }

    /**
     * Uses the same key form, with version as the account id. Both a missing entry and a zero or
     * negative version, which gives a null key, return the defaults.
     */
    public static LocalizedTextSource getTextFor(String domain, long version)
    {
        LocalizedTextSource result;
        result = (LocalizedTextSource) cache.get(buildKey(domain,version));
        return (result == null) ? getDefaultTexts() : result;
    }

    /**
     * Concatenates the decimal account id and the domain, so 42 and "example.com" give
     * "42example.com". Zero or negative ids give null, which callers treat as not cacheable.
     */
    private static String buildKey(String domain, long accountId)
    {
        return (accountId > 0) ? (String.valueOf(accountId) + domain) : null;
    }

    /**
     * An account with no cached source still yields makeKey("", version), so the serialized list
     * carries an entry for it.
     */
    private static Object lookupValue(String domain, long version)
    {
        LocalizedTextSource texts;
        Object result;
        String key;
        if ((key = buildKey(domain,version)) == null)
            result = null;
        else
        {
            texts = (LocalizedTextSource) cache.get(key);
            result = (texts == null) ? LocalizedTextSource.makeKey("",version) : texts.getValue();
        }
        return result;
    }
}
