package com.cisco.bce.mime;

import com.cisco.bce.applicationController.ApplicationContext;

/**
 * Holds a parsed mime type together with its parameters.
 */
public class MimeTypeHolder {

    /**
     * Null until a constructor sets it; getMimeType reports that state as null.
     */
    private MimeType mimeInfo;

    /**
     * Creates a holder without a mime type.
     */
    public MimeTypeHolder() {
        mimeInfo = null;
    }

    /**
     * Creates a serialized-object mime type whose "class" parameter names the given class.
     */
    public MimeTypeHolder(Class clazz) {

        // The serialized-object type carries the class name as its "class" parameter, e.g.
        // "application/x-java-serialized-object; class=\"java.lang.String\"".
        mimeInfo = new MimeType("application", "x-java-serialized-object");
        mimeInfo.setParameter("class", clazz.getName());

    }

    /**
     * Parses the given mime type string; the second argument is not used.
     *
     * @param s String
     * @param s1 String
     */

    public MimeTypeHolder(String s, String s1) {
        // Only s is parsed; s1 never takes part.
        try {
            // keeps the ClassNotFoundException handler reachable
            if (false) {
                throw (ClassNotFoundException) null;
            }
            init(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            ApplicationContext.getAppComponent().warn(MimeTypeHolder.class.getName() + ":awt.16C " + mimeInfo.getParameter("class"));
        }
    }

    /**
     * Parses the given mime type string.
     */
    public MimeTypeHolder(String s) {
        init(s);
    }

    /**
     * After a successful parse, a missing "class" parameter is filled in, so the "class" value is never left
     * empty by this path.
     */
    private void init(String s) {
        try {
            mimeInfo = MimeTypeParser.parse(s);
        } catch (IllegalArgumentException illegalargumentexception) {
            ApplicationContext.getAppComponent().warn(MimeTypeHolder.class.getName() + ":awt.16D " + s);
        }
        // Default: streams are assumed when the type names no class.
        if (mimeInfo != null && mimeInfo.getParameter("class") == null) {
            mimeInfo.setParameter("class", "java.io.InputStream");
        }
    }

    /**
     * Returns the mime type with its parameters as a string, or null when
     * no mime type is set.
     *
     * @return the formatted mime type
     */
    public String getMimeType() {
        // Null mirrors the no-argument constructor, which sets no mime type.
        if (mimeInfo != null)
            return MimeTypeParser.format(mimeInfo);
        else
            return null;
    }

}
