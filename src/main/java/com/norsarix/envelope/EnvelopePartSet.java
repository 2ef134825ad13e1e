package com.norsarix.envelope;

import com.norsarix.util.Version;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance of this class holds a set of templates that represents envelope
 * parts grouped together in an internationalized verbatim.
 */
class EnvelopePartSet
{
  private Map    parts           = null;
  private int    flags           = 0;

  // Creates a set sized for the given number of files, with initial flags.
  EnvelopePartSet (int fileCount, int inUse)
  {
    // Sizes the map to about four thirds of the file count, so it holds that many entries under
    // the default load factor without rehashing.
    parts = new HashMap ((fileCount * 4 + 2) / 3);
    flags = inUse;
  }

  static int addFlags (EnvelopePartSet set, int inUse)
  {
    return (set.flags |= inUse);
  }

  static Map getParts (EnvelopePartSet set)
  {
    return set.parts;
  }

  static int getFlags (EnvelopePartSet set)
  {
    return set.flags;
  }

  // Establish if the reference envelope satisfies all conditions in
  // target.
  private synchronized boolean matches (int     flags,
                                        Version minVersion,
                                        Version maxVersion)
  {
    // Every locale is searched recursively; any part of the given type outside the range fails the
    // whole set.
    for (Iterator parts = this.parts.entrySet().iterator ();
         parts.hasNext ();)
    {
      Map.Entry entry   = (Map.Entry) parts.next ();
      Object     objPart = entry.getKey ();

      if (objPart instanceof String)
      {
        if (! ((EnvelopePartSet) entry.getValue()).matches (
                flags, minVersion, maxVersion))
          return false;
      }
      else
      {
        // Only a part key exactly equal to flags is checked, so a combined mask matches nothing.
        if (((Integer) objPart).intValue() != flags)
          continue;

        Version digest = ((EnvelopePart) entry.getValue()).digest();

        int i = digest.compareWith (minVersion);

        // Fails below the minimum, or above the maximum when one is given.
        if ((i < 0) ||
            ((maxVersion.isNull() == false) &&
             (maxVersion.compareWith (digest) < 0)))
          return false;
      }
    }
    return true;
  }

  static boolean matches (EnvelopePartSet set, int fileFlag,
          Version minVersion, Version maxVersion)
  {
    return set.matches (fileFlag, minVersion, maxVersion);
  }

  static boolean hasParts(EnvelopePartSet set, String locale,
          int fileFlag)
  {
    return set.hasParts(locale, fileFlag);
  }

  static boolean hasParts(EnvelopePartSet set, String caller, int fileFlag,
          String path)
  {
    return set.checkParts(caller, fileFlag, path);
  }

  // Establish if the named set of validated templates satisfies the
  // condition.
  private
  boolean hasParts(String locale, int target)
  {
    return checkParts(locale, target, null);
  }

  // Establish if the named set of templates satisfies the condition.
  // With a path, missing parts are reported for every locale.
  private
  boolean checkParts(String locale, int target, String path)
  {
    boolean     complete    = false;

    // Flags inherited from parent directories count, so a locale needs to supply only what its
    // parents lack.
    if ((flags & target) == target)
    {
      if (path == null)
        return true;
      complete = true;
    }
    else
    if (path != null)
      System.err.println
        (path + ": " + (locale.length() == 0 ? "default" : locale) +
           " locale missing " + Envelope.describeParts (~flags & target));

    // Builds names like en_US for reports as the walk descends.
    if (locale.length() > 0)
      locale += "_";

    for (Iterator partMaps = parts.entrySet().iterator ();
         partMaps.hasNext ();)
    {
      Map.Entry   entry         = (Map.Entry) partMaps.next ();
      Object       sublocale     = entry.getKey ();

      if (sublocale instanceof String)
      {
        // Sub-locales are checked even when this level fails, so a set passes if any nested locale
        // is complete.
        if (((EnvelopePartSet) entry.getValue()).checkParts(locale + sublocale, target, path))
        {
          // Stop at the first matching sub-locale unless missing
          // parts are being reported.
          if (path != null)
            complete = true;
          else
            return true;
        }
      }
    }
    return complete;
  }
}
