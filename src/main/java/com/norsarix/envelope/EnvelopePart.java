package com.norsarix.envelope;

import com.norsarix.templateengine.Template;
import com.norsarix.templateengine.TemplateEngine;
import com.norsarix.templateengine.TemplateException;
import com.norsarix.util.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One part of an envelope, backed by a template file.
 */
public class EnvelopePart
{
  /* =========== Constants for specifying the body type ============ */
  /**  Identifies the prolog a.k.a. header.      */
  public static final Integer PROLOG      = new Integer(0x01);

  /**  Identifies the javascript library. */
  public static final Integer LIBRARY     = new Integer(0x02);

  /**  Identifies the client custom javascript library. */
  public static final Integer CUSTOM      = new Integer(0x04);

  /**  Identifies an epilog a.k.a. footer. */
  public static final Integer EPILOG      = new Integer(0x08);

  /**  Identifies the naked spliced text. */
  public static final Integer TEXT        = new Integer(0x10);

  /**  Identifies the javascript portion. */
  public static final Integer SCRIPT      = new Integer(0x20);

  /**  Legal parts and their file names.  */
  private static final Object[][] partFiles =
  {
    {PROLOG, new String[] {"prolog.html",  "prolog.htm"}},
    {LIBRARY, new String[] {"lib.js"}},
    {CUSTOM, new String[] {"cust.js", "js"}},
    {TEXT, new String[] {"text.js"}},
    {EPILOG, new String[] {"epilog.html", "epilog.htm"}}
  };

  /**  map of all part types to an array of associated file names  */
  private static final Map typeToNames = new HashMap ();

  /**
   * File name to part type; a name listed under two types keeps the later one.
   */
  private static final Map nameToType  = new HashMap ();

  /**
   * Shared empty model used when rendering without tokens; it is never written to.
   */
  private static final Map emptyModel = new HashMap ();

  /**  file name                        */
  protected String   fileName = null;
  /**  template engine                  */
  protected String   engineName = null;
  /**  token substitution encoding      */
  protected String   charset     = null;
  /**  file used to load template       */
  protected File     file        = null;
  /**  type of the template             */
  protected int      partType    = 0;
  /**  last template compilation        */
  protected Template template    = null;
  /**  digest template content          */
  protected Version  digest      = null;
  /**  compiled on                      */
  protected long     lastModified = 0;


  /**
   * clone a new element template
   */
  protected EnvelopePart ()
  {
  }


  static
  {
    /**
     * declare template files for the legal parts.
     */
    register (partFiles, typeToNames, nameToType);
  }


  /**
   * Initializer from a legal document's parts.
   */
  public EnvelopePart (File   file,
                       String fileName,
                       String engineName,
                       String charset)
    throws TemplateException, IOException
  {
    this (file, fileName, engineName, charset, false);
  }


  /**
   * Initializer from a legal document's parts.
   */
  public EnvelopePart (File    file,
                       String  fileName,
                       String  engineName,
                       String  charset,
                       boolean eager)
    throws TemplateException, IOException
  {
    // validate arguments
    if (engineName == null)
      engineName = TemplateEngine.getInstance().getDefaultEngineName();

    // Fails with IllegalArgumentException for an unrecognised file name, before the engine is
    // checked.
    partType = EnvelopePart.partTypeOf (fileName);

    if (! TemplateEngine.getInstance().hasEngine(engineName))
      throw new TemplateException (engineName);

    // Fails early with UnsupportedEncodingException for an unknown charset.
    if (charset != null)
      new String (new byte[0], charset);        // Validates the encoding.

    this.fileName = fileName;
    this.engineName  = engineName;
    this.charset     = charset;
    this.file        = new File (file, fileName);

    // Eager parts are compiled now, so a missing file throws FileNotFoundException from the
    // constructor.
    if (eager)
      load (true);
  }


  /**
   * Initializer from a legal document's parts.
   */
  public EnvelopePart (String  path,
                       String  fileName,
                       String  engineName,
                       String  charset,
                       boolean eager)
    throws TemplateException, IOException
  {
    this (new File (path), fileName, engineName, charset, eager);
  }


  /**
   * return the part type of the named file.
   */
  public static int partTypeOf (String fileName)
  {
    return lookupType (nameToType, fileName);
  }


  /**
   * return the part type of the named file.
   */
  protected static int lookupType (Map    dictionary,
                                   String fileName)
  {
    Integer partType = (Integer) dictionary.get (fileName);

    if (partType == null)
      throw new IllegalArgumentException
                  ("unknown file " + fileName);

    return partType.intValue ();
  }


  /**
   * return a panel name of the specified part type.
   */
  public static String nameOf (int partType)
  {
    return nameOf (new Integer(partType));
  }


  /**
   * return a panel name of the specified part type.
   */
  public static String nameOf (Integer partType)
  {
    return lookupName (typeToNames, partType);
  }


  /**
   * return the first file name of the specified part type.
   */
  protected static String lookupName (Map     dictionary,
                                      Integer partType)
  {
    Object partNames = dictionary.get (partType);

    if (partNames == null)
      throw new IllegalArgumentException
                  ("unknown part type " + partType);

    // The first listed file name serves as the part's display name.
    return ((String[]) partNames) [0];
  }


  /**
   * return a list of all identified template types.
   */
  public static Set getTypes ()
  {
    return getTypes (typeToNames);
  }


  /**
   * return a list of all identified template types.
   */
  protected static Set getTypes (Map mapFiles)
  {
    // Returns the live key set of the map; no copy is made.
    return mapFiles.keySet ();
  }


  /**
   * register files belonging to a concrete content type
   */
  protected static void register (Object[][] records,
                                  Map       typeToNames,
                                  Map       nameToType)
  {
    for (int i=0; i < records.length; i++)
    {
      Object part = records[i][0];
      Object partFiles  = records[i][1];

      typeToNames.put (part, partFiles);

      // collect a reverse mapping.
      for (int j=0; j < ((String[]) partFiles).length; j++)
        nameToType.put (((String[]) partFiles)[j], part);
    }
  }


  /**
   * re-render this part, use optional substitution map and
   * reload on demand.
   */
  public synchronized String render (Map     tokenMap,
                                     boolean reload)
    throws IOException
  {
    // Reload only recompiles when the file's timestamp changed.
    if (reload || template == null)
      reload ();

    StringWriter buffer = new StringWriter ();

    // A null token map renders with no substitutions rather than failing.
    Map context = (tokenMap == null) ? emptyModel : tokenMap;

    // Render the template in situ...
    template.render (context, null,
                     buffer);

    return buffer.toString ();
  }


  /**
   * re-render this part.
   */
  public String render (boolean reload)
    throws IOException
  {
    return render (null, reload);
  }


 /***
  *  Re-render this part.
  */
  public String render ()
    throws IOException
  {
    return render (null, true);
  }


  /**
   * reload this part from the underlying {@link File}.
   * <p>
   * @param force            reload even if the underlying file hasn't changed.
   * @return true iff there was a newly loaded template.
   * @throws IOException if reading from the {@link File} resource failed.
   */
  public synchronized boolean load (boolean force) throws IOException
  {
    boolean rc        = false;

    // A deleted file throws FileNotFoundException rather than keeping the stale template.
    if (file.exists () == false)
      throw new FileNotFoundException
        (file.getPath () + " no longer exists");

    long modDate = file.lastModified ();

    // A zero timestamp means never loaded; any change in modification time, even backwards, forces
    // a recompile.
    if ((force) || (lastModified == 0) || (lastModified != modDate))
    {
      // Remember the file's timestamp and drop the old digest.
      lastModified = modDate;
      // Clearing the digest makes the next digest call re-render the new content.
      digest = null;
      template = TemplateEngine.getInstance().loadTemplate (engineName,
                                                            new String[] {file.getPath()},
                                                            charset);
      rc = true;
    }
    return rc;
  }


  /**
   * return the time the file behind the template was last modified.
   */
  public synchronized long lastModified ()
  {
    return lastModified;
  }


  /**
   * Returns a version digest of the rendered part, used to determine
   * freshness.
   */
  public Version digest ()
  {
    if (digest == null)
    {
      try
      {
        // The digest is taken from the rendered text with no token map and is cached until the
        // next load.
        digest = new Version (render(), 0, 6);
      }
      catch (Exception ex)
      {
        // Any rendering failure yields the null version, so version checks see the part as
        // unversioned.
        digest = Version.NULL_VERSION;
      }
    }
    return digest;
  }


  /**
   * reload existing template.
   *
   * @return true iff there was a newly loaded template.
   * @exception IOException if reading from the {@link File} resource failed.
   */
  public boolean reload()
    throws IOException
  {
    return load (false);
  }

} // class EnvelopePart
