package com.norsarix.envelope;

import com.norsarix.templateengine.TemplateException;
import com.norsarix.util.PositionedParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This is a cache of envelopes.
 *
 * @see #get
 * @see #setDefaultRoot
 */
public class EnvelopeCache
{
  /**
   * Recorded envelopes are kept permanently; there is no eviction from this map.
   */
  private static Map       cacheByKey   = new HashMap ();
  /**
   * Unrecorded envelopes stay here, bounded by capacity and ordered in lruKeys with the most
   * recent first.
   */
  private static Map       pendingByKey = new HashMap ();
  private static LinkedList lruKeys      = new LinkedList();
  private static int        capacity     = 4;
  private static File       defaultRoot  = null;

  private static Envelope lookup (String  key,
                                  boolean recorded)
  {
    Object envelope;
    Envelope result;

    if ((envelope = cacheByKey.get (key)) != null)
    {
      result = (Envelope) envelope;
    }
    else
    if ((envelope = pendingByKey.get (key)) == null)
    {
      result = null;
    }
    else
    {
      // On a pending hit the key moves to the front; a recorded hit removes it from the LRU list
      // because it is promoted to the permanent cache.
      int index = lruKeys.indexOf (key);

      if (index >= 0)
      {
        if ((index > 0) || (recorded))
          lruKeys.remove (index);

        if ((index > 0) && (! recorded))
          lruKeys.addFirst(key);
      }

      if (recorded)
      {
        pendingByKey.remove (key);
        cacheByKey.put (key, envelope);
      }
      result = (Envelope) envelope;
    }
    return result;
  }

  private static Envelope store (String   key,
                                  boolean  recorded,
                                  Envelope envelope)
  {
    if (recorded)
      cacheByKey.put (key, envelope);
    else
    {
     /*
      *  Envelopes that are not recorded are kept in a
      *  small pending area, making room for one more first.
      */
      evict (1);

      pendingByKey.put (key, envelope);
      lruKeys.addFirst (key);
    }
    return envelope;
  }

  /**
   * construct an envelope from pass file
   *
   * @param recorded       use cache or not
   * @param sourceForm     passphrase page to determine source
   */
  public static Envelope get (boolean        recorded,
                              PassphraseForm sourceForm)
    throws TemplateException, PositionedParseException, IOException
  {
    return get (recorded, sourceForm, true);
  }

  /**
   * construct an envelope from pass file
   *
   * @param recorded       use cache or not
   * @param sourceForm     passphrase page to determine source
   * @param strict         strict flag passed to the envelope
   */
  public static synchronized Envelope get (boolean                recorded,
                                           PassphraseForm         sourceForm,
                                           boolean                strict)
    throws TemplateException, PositionedParseException, IOException
  {
    // Form envelopes are cached under the form name.
    Envelope result = lookup (sourceForm.getName (),
                              recorded);
    if (result == null)
    {
      File formFile  = sourceForm.getFile ();

      // A form directory is first tried as a plain four-part directory envelope, cached under its
      // path.
      if (formFile.isDirectory ())
        try
        {
          // Instantiate template from an ordinary disc file.
          result = get (recorded, formFile.getPath (),
                           sourceForm.getTemplateName (),
                           sourceForm.getEncoding (),
                           EnvelopePart.PROLOG | EnvelopePart.LIBRARY |
                           EnvelopePart.CUSTOM | EnvelopePart.EPILOG,
                           strict);
        }
        catch (IllegalArgumentException ex)
        {
          // Fall back to building the envelope from the form below.
        }

      if (result == null)
        // Build the envelope from the form itself.
        result = store (sourceForm.getName (),
                        recorded,
                        new Envelope (sourceForm,
                                      defaultRoot,
                                      strict));
    }
    return result;
  }

  /**
   * construct an envelope from a directory with default
   * environment.
   *
   * @param recorded       use cache or not
   * @param templateGroup  directory holding the envelope parts.
   * @param templateName   name of the template engine
   * @param encoding       character set used to produce binary resources.
   */
  public static Envelope get (boolean recorded,
                              String  templateGroup,
                              String  templateName,
                              String  encoding)
    throws TemplateException, PositionedParseException, IOException
  {
    return get (recorded, templateGroup, templateName, encoding,
                EnvelopePart.PROLOG |
                EnvelopePart.LIBRARY |
                EnvelopePart.CUSTOM |
                EnvelopePart.EPILOG, true);
  }

  /**
   * construct an envelope from a file
   *
   * @param recorded       use cache or not
   * @param templateGroup  directory holding the envelope parts.
   * @param templateName   name of the template engine
   * @param encoding       character set used to produce binary resources.
   * @param flags          required envelope parts.
   * @param strict         strict flag passed to the envelope
   */
  public static synchronized Envelope get (boolean recorded,
                                           String  templateGroup,
                                           String  templateName,
                                           String  encoding,
                                           int     flags,
                                           boolean strict)
    throws TemplateException, PositionedParseException, IOException
  {
    // Directory envelopes are cached under the group string exactly as given, so "a" and "a/" are
    // separate entries.
    Envelope result = lookup (templateGroup, recorded);
    if (result == null)
      result = store (templateGroup, recorded,
                      new Envelope (templateGroup,
                                    templateName,
                                    encoding, flags,
                                    defaultRoot,
                                    strict));
    else
    if (! result.hasParts (flags))
      throw new IllegalArgumentException
                  (templateGroup +
                   " doesn't contain the required set of envelope parts");
    return result;
  }

  /**
   * get the default envelope root directory
   */
  public static File getDefaultRoot ()
  {
    return defaultRoot;
  }

  /**
   * free up some memory
   *
   * @param overflow       number of cached envelopes being allocated.
   */
  private static synchronized void evict (int overflow)
  {
    // Removes least recently used pending envelopes until overflow slots are free; recorded ones
    // are never touched.
    for (int limit = capacity - overflow;
         lruKeys.size() > limit;)
    {
      pendingByKey.remove (lruKeys.removeLast ());
    }
  }

  /**
   * set the default envelope root directory
   */
  public static void setDefaultRoot (File newRoot)
  {
    // Affects only envelopes built later; cached envelopes keep the library they were built with.
    defaultRoot = newRoot;
  }

} // class EnvelopeCache
