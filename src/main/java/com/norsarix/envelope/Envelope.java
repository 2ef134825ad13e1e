package com.norsarix.envelope;

import com.norsarix.templateengine.TemplateEngine;
import com.norsarix.templateengine.TemplateException;
import com.norsarix.util.PositionedParseException;
import com.norsarix.util.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The envelope is designed to wrap known parts of the html payload body
 * captured within an envelope container.  The container is represented
 * by a directory containing parts of a html page.  Each part of the
 * payload is optional, except when it accepts parameter substitution,
 * must be implemented as a template compiled by the implementation
 * template engine.
 *
 * The following files are currently supported:
 *   prolog.html  : Output prior to the lib section of payload.
 *   cust.js      : Third party customer library.
 *   lib.js       : Javascript library.
 *   text.js      : Text block containing the customer message body.
 *   epilog.html  : Output after the lib section of payload
 *
 * @see com.norsarix.envelope.EnvelopePart
 */
public class Envelope
{
  /**
   * Shared by all envelopes; used only for debug output of the active features.
   */
  private static final Logger log;

  static
  {
    log       = Logger.getLogger(Envelope.class);
  }

  private boolean              strict;
  private String               engineName;
  private String               charset;
  private File                 rootDir;     // Root of the template tree.
  private PassphraseForm       source;
  private String               sourceId;
  private int                  flags;       // Flag positions for each part.
  private EnvelopePartSet      parts;

  /**
   * Constructor from PassphraseForm
   *
   * @param form             form supplying the template engine, encoding
   *                         and location of the envelope.
   * @param file             the optional library file or directory, used
   *                         when the envelope has no library of its own.
   */
  public Envelope (PassphraseForm form,
                   File           file,
                   boolean        strict)
    throws TemplateException, PositionedParseException, IOException
  {
    String templateName  = form.getTemplateName ();
    String encoding      = form.getEncoding ();
    File   sourceLocation = form.getFile ();

    // Validate arguments.
    if (templateName == null)
      templateName = TemplateEngine.getInstance().getDefaultEngineName();

    if (! TemplateEngine.getInstance().hasEngine(templateName))
      throw new TemplateException (templateName);

    // Constructing an empty string throws UnsupportedEncodingException for an unknown charset,
    // rejecting it before any part is loaded.
    if (encoding != null)
      new String (new byte[0], encoding);     // Validates the encoding.

    this.strict      = strict;
    this.engineName  = templateName;
    this.charset     = encoding;
    this.rootDir     = sourceLocation;
    this.source      = form;
    this.sourceId    = form.getName ();
    // A form based envelope always requires the script and library parts, whatever the form holds.
    this.flags       = EnvelopePart.SCRIPT |
                       EnvelopePart.LIBRARY;
    // Must run after rootDir and sourceId are set, because loadParts reads both and may move
    // rootDir to its parent.
    this.parts       = loadParts (file);

    // Passing true makes the check print every locale that lacks a required part before failing.
    if (! hasParts (flags, true))
      throw new IllegalArgumentException
                  (sourceLocation +
                   " doesn't contain the required set of envelope parts");
  }

  /**
   * Constructor from directory or template name
   *
   * @param encoding         character set used to produce the binary inline
   *                         resources for text based templates.  Use null
   *                         to default to the JVM's character set.
   * @param file             the optional library file or directory, used
   *                         when the envelope has no library of its own.
   */
  public Envelope (String  templateGroup,
                   String  templateName,
                   String  encoding,
                   int     flags,
                   File    file,
                   boolean strict)
    throws TemplateException, PositionedParseException, IOException
  {
    String sourceLocation = templateGroup;

    // Validate arguments.
    if (sourceLocation == null)
      sourceLocation = ("." + File.separator);
    else
    if ((! sourceLocation.endsWith("/")) && (! sourceLocation.endsWith("\\")))
      sourceLocation += File.separator;

    if (templateName == null)
      templateName = TemplateEngine.getInstance().getDefaultEngineName();

    if (! TemplateEngine.getInstance().hasEngine(templateName))
      throw new TemplateException (templateName);

    // Fails early with UnsupportedEncodingException for an unknown charset.
    if (encoding != null)
      new String (new byte[0], encoding);     // Validates the encoding.

    this.strict     = strict;
    this.engineName = templateName;
    this.charset    = encoding;
    this.rootDir    = new File (sourceLocation);
    // A null sourceId marks a directory envelope; build assembles fragments instead of rendering a
    // script template.
    this.source     = null;
    this.sourceId   = null;
    this.flags      = flags;
    this.parts      = loadParts (file);

    if (! hasParts (this.flags, true))
      throw new IllegalArgumentException
                  (sourceLocation +
                   " doesn't contain the required set of envelope parts");
  }

  /**
   * Secondary initializer for envelopes.
   *
   * @return the part that correspond this envelope.
   */
  private EnvelopePartSet loadParts (File file)
    throws TemplateException, PositionedParseException, IOException
  {
    String fileId;

    // A missing root fails at once rather than yielding an empty part set.
    if (! rootDir.exists ())
      throw new IllegalArgumentException
                  ("path " + rootDir + " doesn't exist");

    // A plain file is accepted only for form based envelopes; its name becomes the id that file
    // parts are matched against, and its directory becomes the root.
    if (rootDir.isDirectory ())
      fileId = null;
    else
    if (sourceId == null)
      throw new IllegalArgumentException
                  ("path " + rootDir + " isn't a directory");
    else
    {
      fileId     = rootDir.getName ();
      rootDir    = rootDir.getParentFile ();
    }

    // When a fallback library file is given, the root set starts with the LIBRARY flag so the
    // required-parts check passes even without a local library.
    EnvelopePartSet rootNode =
      scanDirectory ("", fileId, 0, (file == null) ? 0 : EnvelopePart.LIBRARY.intValue ());

    // The fallback library is added only when the root directory has none of its own; a directory
    // becomes a feature template, a file a plain part.
    if ((file != null) && (EnvelopePartSet.getParts(rootNode).get(EnvelopePart.LIBRARY) == null))
      EnvelopePartSet.getParts(rootNode).put
            (EnvelopePart.LIBRARY,
             file.isDirectory () ?
               new FeatureTemplate (file.getParent(), file.getName(), charset, true) :
               new EnvelopePart (file.getParent (), file.getName (), engineName, charset, true));

    return rootNode;
  }

  /**
   * Scan a directory for possible envelope parts.
   *
   *  @param path     path to a directory holding internacionalized envelopes.
   *  @param fileId   file name that file based parts are matched against,
   *                  or null for a plain directory.
   *  @param level    resolution level of internacionalized directories.
   *  @param rootFlag flags the new set starts with.
   *
   *  @return a nested template structure.
   */
  private EnvelopePartSet scanDirectory (String  path,
                                         String  fileId,
                                         int     level,
                                         int     rootFlag)
    throws TemplateException, PositionedParseException, IOException
  {
    File           dir      = new File (rootDir, path);
    String[]       fileList = dir.list ();
    EnvelopePartSet rootNode;

    // An unreadable or vanished directory yields an empty set that still carries the inherited
    // flags.
    if (fileList == null)
    {
      rootNode = new EnvelopePartSet (0, rootFlag);
    }
    else
    {
      int        numEntries = fileList.length;
      rootNode    = new EnvelopePartSet (numEntries, rootFlag);
      int        partType;
      Integer    typeKey;
      EnvelopePart  oldPart;
      EnvelopePart  newPart;

      // Bubble up recognizable parts.
      for (int i=0; i < numEntries; i++)
      {
        String name = fileList [i];
        try
        {
          // Feature template names are tried first; a name that is not one throws
          // IllegalArgumentException and drops to the handler below.
          partType = FeatureTemplate.getFeatureIndex (name);
          // Consumed entries are nulled so the recursion pass below skips them.
          fileList[i] = null;
          typeKey  = new Integer (partType);
          oldPart  = (EnvelopePart) EnvelopePartSet.getParts(rootNode).get (typeKey);
          try
          {
            newPart = new FeatureTemplate (dir, name, charset, true);
          }
          catch (FileNotFoundException ex)
          {
            // Skip dangling symbolic links.
            continue;
          }
        }
        catch (IllegalArgumentException iae)
        {
          // Directories are kept in the list for the recursion pass; any other file is consumed
          // here, even when it matches nothing.
          if (new File(dir, name).isDirectory())
            continue;
          else
          fileList[i] = null;

          if (fileId == null)
          {
            try
            {
              partType = EnvelopePart.partTypeOf (name);
            }
            catch (IllegalArgumentException ex)
            {
             /*
              *  The file name doesn't match
              *  anything we know anything about.
              */
              continue;
            }

            typeKey = new Integer (partType);
            oldPart = (EnvelopePart) EnvelopePartSet.getParts(rootNode).get (typeKey);

            // A feature template already holding this type takes precedence over a plain part
            // file.
            if (oldPart instanceof FeatureTemplate)
              continue;

            String templateEngine;

            // Only parts that take parameter substitution use the configured engine; the rest,
            // such as the library and custom script, are loaded verbatim with engine "none".
            switch (partType)
            {
              case 0x01/* PROLOG */:
              case 0x08/* EPILOG */:
              case 0x10/* TEXT */:
              case 0x20/* SCRIPT */:
                templateEngine = engineName;
                break;
              default:
                templateEngine = "none";
                break;
            }

            try
            {
              newPart  = new EnvelopePart (dir, name, templateEngine, charset);
            }
            catch (FileNotFoundException ex)
            {
              // Skip dangling symbolic links.
              continue;
            }
          }
          else
          {
            try
            {
              // The match score is used as the part key, so several files can compete for
              // different slots under one id.
              partType = FileEnvelopeTemplate.matchScore
                           (fileId, name);
            }
            catch (IllegalArgumentException ex)
            {
             /*
              *  The file name doesn't match
              *  anything we know anything about.
              */
              continue;
            }

            typeKey = new Integer (partType);
            oldPart = (EnvelopePart) EnvelopePartSet.getParts(rootNode).get (typeKey);
            try
            {
              // Refreshes the shared source form before each file template; this replaces the
              // envelope's source field.
              source = EnvelopeLoader.getEnvelope
                                        (sourceId, source);
              newPart = new FileEnvelopeTemplate
                                        (source, rootDir, path, name, true);
            }
            catch (FileNotFoundException ex)
            {
              // Skip dangling symbolic links.
              continue;
            }
          }
        }
        // When two files map to one type, the newer one wins; on equal timestamps the later listed
        // file wins.
        if ((oldPart == null) ||
            (oldPart.lastModified () <= newPart.lastModified ()))
        {
          EnvelopePartSet.addFlags (rootNode, partType);
          EnvelopePartSet.getParts (rootNode).put (typeKey, newPart);
        }
      }

      // Recurse into sub-directories
      if (path.length() > 0)
        path += File.separator;

      // Sub-directories are one level deeper; levels past 3 end the scan, so only language,
      // country and variant directories are read.
      level++;

      for (int i=0; i < numEntries; i++)
      {
        String name = fileList[i];

        if (name == null)
          continue;

        if (level > 3)                 // restrict depth to 3 levels
          break;

        // Hidden entries, CVS folders and payload directories are never treated as locale
        // directories.
        if (name.startsWith(".")) continue; // don't scan hidden files
        if (name.equals ("CVS"))  continue; // don't scan CVS directories
        if (name.equals ("payload"))  continue;

        // A sub-directory is stored under its String name beside the Integer part keys, and
        // inherits this level's flags, so parts found higher up count below.
        EnvelopePartSet.getParts(rootNode).put
                        (name,
                         scanDirectory (path + name,
                                        fileId,
                                        level,
                                        EnvelopePartSet.getFlags(rootNode)));
      }
    }
    return rootNode;
  }

  /**
   * Checks the required parts, reporting missing ones if requested.
   */
  private boolean hasParts (int flags, boolean perform)
  {
    // A non-null path makes the check report missing parts for every locale instead of stopping at
    // the first match.
    return EnvelopePartSet.hasParts (parts, "", flags, (perform ? rootDir.getPath() : null));
  }

  /**
   * Returns a comma separated list of the part names in the flags.
   */
  static String describeParts (int flags)
  {
    return formatParts (flags);
  }

  /**
   * Returns a comma separated list of the part names in the flags.
   */
  private static String formatParts (int flags)
  {
    StringBuffer buffer    = new StringBuffer();

    for (Iterator opts = EnvelopePart.getTypes().iterator();
         opts.hasNext ();)
    {
      Integer key = (Integer) opts.next ();

      // Only flag bits that are registered part types are named; other bits are ignored.
      if ((key.intValue() & flags) != 0x00)
        buffer.append (", " + EnvelopePart.nameOf(key));
    }
    // Strips the leading ", " separator; with no matching bits the result is empty.
    return (buffer.length () > 0) ? buffer.toString().substring (2) : "";
  }

  /**
   *  Renders envelope document in a format recognized by browsers and
   *  mail agents.
   *
   *  @param customerScript  optional customer source code
   *  @param tokenMap        parameter substitution values
   *  @param localLocale     resolution level for envelope target
   *
   *  @return the rendered envelope.
   */
  public String build (String customerScript,
                       Map    tokenMap,
                       Locale localLocale,
                       List   activeFeatures)
    throws IOException
  {
    return build (customerScript, tokenMap, localLocale, activeFeatures, strict);
  }

  /**
   *  Renders envelope document in a format recognized by browsers and
   *  mail agents.
   *
   *  @param customerScript  optional customer source code
   *  @param tokenMap        parameter substitution values
   *  @param localLocale     resolution level for envelope target
   *  @param activeFeatures  active library mode settings
   *  @param strict          flag whether feature is required (strict)
   *
   *  @return the rendered envelope.
   */
  public String build (String  customerScript,
                       Map     tokenMap,
                       Locale  localLocale,
                       List    activeFeatures,
                       boolean strict)
    throws IOException
  {
    // Converts the list to an array; a null list throws NullPointerException here.
    return build (customerScript, tokenMap, localLocale,
                  (String[]) activeFeatures.toArray (new String[activeFeatures.size()]), strict);
  }

  public String build (String  customerScript,
                       Map     tokenMap,
                       Locale  localLocale,
                       String[] activeFeatures,
                       boolean strict)
    throws IOException
  {
    // Without revise set, this throws IllegalArgumentException when the locale lacks a required
    // part.
    Map     parts = getParts (localLocale);
    String  payload;

    if (log.isDebugEnabled())
    {
      if (activeFeatures != null)
      {
        log.debug ("Building envelope with following features:");
        for (int i=0, len=activeFeatures.length; i < len; i++)
            log.debug (i + ": " + activeFeatures[i]);
      }
      else
        log.debug ("Building envelope with no features.");
    }

    // Directory envelopes are assembled in a fixed order: prolog, library, customer script,
    // custom, text, epilog.
    if (sourceId == null)
    {
      // Assemble fragments and render the complete html unit.
      StringBuffer buffer = new StringBuffer ();
      Object obj;

      obj = parts.get (EnvelopePart.PROLOG);
      if (obj != null)
        buffer.append (((EnvelopePart) obj).render (tokenMap, strict));

      obj = parts.get (EnvelopePart.LIBRARY);
      // Only the prolog, text and epilog receive the token map; the library and custom parts
      // render without substitution.
      if (obj != null)
      if (obj instanceof FeatureTemplate)
        buffer.append (((FeatureTemplate) obj).buildText (activeFeatures, strict));
      else
        buffer.append (((EnvelopePart) obj).render (strict));

      if (customerScript != null)
        buffer.append (customerScript);

      obj = parts.get (EnvelopePart.CUSTOM);
      if (obj != null)
        buffer.append (((EnvelopePart) obj).render (strict));

      obj = parts.get (EnvelopePart.TEXT);
      if (obj != null)
        buffer.append (((EnvelopePart) obj).render (tokenMap, strict));

      obj = parts.get (EnvelopePart.EPILOG);
      if (obj != null)
        buffer.append (((EnvelopePart) obj).render (tokenMap, strict));

      payload = buffer.toString ();
    }
    else
    {
      Map templateMap = null;
      Object obj;

      obj = parts.get (EnvelopePart.LIBRARY);
      if (obj != null)
      {
        // Copies the token map so adding the library entry never alters the caller's map.
        templateMap = tokenMap == null ? new HashMap () : new HashMap (tokenMap);
        StringBuffer buffer = new StringBuffer
          ("<script type='text/javascript' language=javascript><!--\n");

        if (obj instanceof FeatureTemplate)
          buffer.append (((FeatureTemplate) obj).buildText (activeFeatures, strict));
        else
          buffer.append (((EnvelopePart) obj).render (strict));

        buffer.append ("//--></script>\n");

        // The wrapped library is exposed to the script template as an ordinary token under this
        // key.
        templateMap.put ("IronPort Client JavaScript Library",
                         buffer.toString ());
      }
      else
        templateMap = tokenMap;

      obj = parts.get (EnvelopePart.SCRIPT);
      // Form envelopes render only the SCRIPT part; without one the payload is null.
      payload = (obj != null) ?
                  ((FileEnvelopeTemplate) obj).render (templateMap, strict) : null;
    }

    return payload;
  }

  /**
   * Collects the parts for a locale, checking that the required parts exist.
   */
  public Map getParts (Locale locale)
  {
    return getParts (locale, false);
  }

  /**
   * Collects the parts for a locale; parts of more specific locales
   * replace the defaults.  Unless revise is set, missing required parts
   * cause an IllegalArgumentException.
   */
  public Map getParts (Locale  locale,
                       boolean revise)
  {
    if (locale == null)
      locale = Locale.getDefault ();

    // The tokens walk language, then country, then variant, as nested sub-directory names.
    String[]        tokens  = {locale.getLanguage (),
                               locale.getCountry (),
                               locale.getVariant ()};
    Map             results = new HashMap ();
    EnvelopePartSet[]  envelopes;
    int             position = -1;  // last found partial
    envelopes = new EnvelopePartSet[tokens.length + 1];
    envelopes[0] = parts;

    // Descends one locale level per token and stops at the first empty or missing one; for fr_CA
    // with no CA folder only the root and fr sets are used.
    while (++position < tokens.length)
    {
      envelopes[position + 1] = tokens[position].length () > 0 ?
          (EnvelopePartSet) EnvelopePartSet.getParts (envelopes[position]).get (tokens[position]) :
          null;

      if (envelopes[position + 1] == null)
        break;                          // no such locale
    }
    int coverageFlags = 0x00;

    // Sets are merged from general to specific, so a more specific locale replaces the default
    // part of the same type.
    for (position = 0;
         (position < envelopes.length) && (envelopes[position] != null); position ++)
         for (Iterator elements = EnvelopePartSet.getParts (envelopes[position]).keySet().iterator ();
              elements.hasNext ();)
         {
           Object component = elements.next ();

           // String keys are sub-locale directories, not parts, and are skipped.
           if ((component instanceof String/* directory */) == false)
           {
             results.put (component, EnvelopePartSet.getParts (envelopes[position]).get (component));
             coverageFlags |= ((Integer) component).intValue ();
           }
         }

    // Fails if any required flag bit is missing from the merged parts, naming only the missing
    // ones.
    if ((! revise) && ((flags & coverageFlags) != flags))
      throw new IllegalArgumentException ("no " +
                                          formatParts (~coverageFlags & flags) +
                                          " available");
    return results;
  }

  /**
   * Checks whether the envelope holds the given parts.
   */
  public boolean hasParts (int flags)
  {
    return EnvelopePartSet.hasParts (parts, "", flags);
  }

  /**
   * Checks whether the parts of the given type are at least the given version.
   */
  public boolean hasParts (int     flags,
                           Version version)
  {
    return hasParts (flags, version, null);
  }

  /**
   * Checks whether the parts of the given type lie within the version range.
   */
  public boolean hasParts (int     flags,
                           Version minVersion,
                           Version maxVersion)
  {
    // Throws IllegalArgumentException when flags is not exactly one registered part type.
    EnvelopePart.nameOf (flags);

    // A null bound becomes the null version; a null maximum leaves the range unbounded above.
    minVersion = ((minVersion == null) ? Version.NULL_VERSION : minVersion);
    maxVersion = ((maxVersion == null) ? Version.NULL_VERSION : maxVersion);
    return EnvelopePartSet.matches (parts, flags, minVersion, maxVersion);
  }
} // class Envelope
