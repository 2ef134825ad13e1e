package com.norsarix.envelope;

import com.norsarix.util.ImagePaletteEncoder;
import com.norsarix.util.StringConversion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Uses a source URL or file to fetch and cache JavaScript.
 */
class ScriptCache {
    
    /** Cached JavaScript tag */
    private String output;

    /** Cached JavaScript */
    private String script;

    /** File copy of the JavaScript */
    private File jsFile;

    private URL url;

    /** Source file (bitmap or script) when the source is not a URL. */
    private File sourceFile;

    /** Modification time of the last loaded source. */
    private long lastModified;

    /** True if the jsFile should be written to */
    private boolean writeBack;

    /**
     * Initializes the script source.
     * <p>
     * If source is null, no url is generated and the other attributes are
     * set to null/false values. Otherwise, url is set to source, or, if
     * source is not a valid url, the source file is set to its file path
     * and the script is loaded. The lastModified attribute is set to 0.
     *
     * @param source Source of the JavaScript. Valid source types are
     * <ul>
     * <li>a URL string, which is used as is
     * <li>a file path
     * </ul>
     * @param writeBack True to maintain a local .js copy of a script that
     * was converted from a bitmap.
     * @throws IOException if the source can't be accessed
     */
    public ScriptCache(String source, boolean writeBack) throws IOException {
        // A null source leaves every field empty, so load() takes its "no source" branch and
        // getScriptTag() always returns the empty string.
        if (source == null) {
            output = null;
            script = null;
            jsFile = null;
            url = null;
            sourceFile = null;
            this.writeBack = false;
        }
        else {
            this.writeBack = writeBack;
            lastModified = 0;

            // A string that parses as a URL is kept as is and nothing is fetched here; the first
            // load happens only when a caller calls load().
            try {
                url = new URL(source);
            }
            catch (MalformedURLException e) {
                // Could be a bitmap file
                File file = PassphraseForm.toFile(source);
                if (!file.exists()) {
                    throw new FileNotFoundException(file.getPath()
                        + " doesn't exist");
                }
                if (!file.canRead()) {
                    throw new IOException(file.getPath() + " can't be read");
                }

                sourceFile = file;
                // The canonical path is used so that the derived .js name sits beside the real
                // file, e.g. "img/form.bmp" becomes "/abs/img/form.js".
                String path = sourceFile.getCanonicalPath();
                int dot = path.lastIndexOf('.');
                // With no dot the whole path is kept and ".js" is appended, e.g. "/abs/form"
                // becomes "/abs/form.js".
                if (dot != -1) {
                    path = path.substring(0, dot);
                }
                path += ".js";
                File file2 = new File(path);

                // Never overwrite the source file itself
                if (!file.equals(file2)) {
                    jsFile = file2;
                }
                else {
                    this.writeBack = false;
                }
                // The first read is forced so that the script exists as soon as construction
                // succeeds; a read failure propagates out of the constructor.
                load(true);
            }
        }
    }

    /**
     * Sets the script. 
     *
     * @param script New script.
     */
    private synchronized void setScript(String script) {
        this.script = script;
    }

    /**
     * Gets the script.
     *
     * @return Returns the script.
     */
    private synchronized String getScript() {
        return script;
    }

    /**
     * Writes the script to jsFile if write-back is enabled.
     */
    private void writeJsFile() {
        // Runs only after an image was converted, so jsFile receives the generated script and
        // never a copy of a script read from disk.
        if (writeBack) {
            String script = getScript();
            if (script != null && jsFile != null) {
                OutputStream out;
                // Whether the file existed is recorded before opening, because opening creates or
                // truncates it and the error path must know what to remove.
                boolean existingFile = jsFile.exists();
                try {
                    out = new FileOutputStream(jsFile);
                }
                catch (java.io.FileNotFoundException e) {
                    // An unwritable location is ignored silently; the script stays in memory and
                    // only the local copy is missing.
                    return;
                }
                try {
                    byte[] data = StringConversion.stringToBytes(script);
                    out.write(data);
                    out.close();
                    // lastModified is set to the .js file's time, so the next non-forced load sees
                    // jsFile as newer than the bitmap and reads the script instead of converting
                    // again.
                    lastModified = jsFile.lastModified();
                }
                catch (IOException e) {
                    try {
                        out.close();
                    }
                    catch (IOException e2) {
                    }
                    // A partly written new file is deleted so a truncated script is not later
                    // preferred over the bitmap; an existing file is left as it is.
                    if (!existingFile) {
                        jsFile.delete();
                    }
                }
            }
        }
    }
    
    /**
     * Gets the JavaScript tag which includes the script. If no script exists,
     * the empty string is returned.
     *
     * @param writeField Index of the field to output
     * @param hidePassphrase True if the passphrase is being hidden
     * @param anchor Anchor for the static text, or null if none exists
     * @return String Script tag
     */
    public String getScriptTag(int writeField, boolean hidePassphrase,
            Anchor anchor) {
        String script = getScript();

        // Without a script the cached tag is reset to the empty string, so a later script builds a
        // fresh tag.
        if (script == null) {
            output = "";
        }
        else if (output == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<script type='text/javascript' language=javascript>"
                + "<!--\n").append("document.write(");
            // zz( is used only when the anchor has a non-null expanded href; getJsCall() supplies
            // the leading arguments and ends with a comma.
            if (anchor != null && anchor.getHref() != null) {
                buffer.append("zz(").append(anchor.getJsCall());
            }
            else {
                buffer.append("zy(");
            }
            // The script text is inserted verbatim as a JavaScript argument, so it must already be
            // a valid expression.
            buffer.append(script).append(",1,0,")
                .append(writeField).append(',')
                .append(hidePassphrase ? 1 : 0).append("))//-->"
                + "</script>");
            output = buffer.toString();
        }
        return output;
    }

    /**
     * Clears any cached script tag, forcing the script tag to be
     * recompiled the next time {@link #getScriptTag} is called.
     */
    public void clearOutput() {
        output = null;
    }

    /**
     * Loads the script from the source URL. If the script is located in
     * a file as either a bitmap or JavaScript, the file is read if it
     * has been modified since the last call to load().
     *
     * @param force If true, the script is always read; otherwise, it is
     * read only if it has been modified.
     * @return True if the script was read, false if not
     * @throws IOException if the source could not be fetched or
     * converted
     */
    public synchronized boolean load(boolean force) throws IOException {
        boolean changed = false;
        if (force) {
            // Resetting the time to 0 makes the file branch always read and stops the URL branch
            // from sending If-Modified-Since.
            lastModified = 0;
        }
        InputStream in = null;
        try {
            boolean isImage;
            if (url != null) {
                URLConnection conn = url.openConnection();
                conn.setAllowUserInteraction(false);
                if (lastModified != 0) {
                    conn.setIfModifiedSince(lastModified);
                }
                conn.connect();
                in = conn.getInputStream();
                // The server's time is stored even when it is 0, which turns off the conditional
                // request on the next load.
                lastModified = conn.getLastModified();
                // A URL source is always treated as an image that needs conversion, never as plain
                // script.
                isImage = true;
            }
            else if (sourceFile != null) {
                long sourceLastMod = sourceFile.lastModified();
                File file;
                long lastMod;
                // The .js copy wins when it is at least as new as the source, so a conversion is
                // repeated only after the bitmap has changed.
                if (jsFile != null
                    && (lastMod = jsFile.lastModified()) >= sourceLastMod) {
                    isImage = false;
                    file = jsFile;
                    sourceLastMod = lastMod;
                }
                else {
                    file = sourceFile;
                    isImage = true;
                }
                // Both candidate files share one stored time, so moving between the .js copy and
                // the bitmap with a different time also triggers a read.
                if (lastModified == 0 || sourceLastMod != lastModified) {
                    in = new FileInputStream(file);
                    lastModified = sourceLastMod;
                }
                else {
                    // The file hasn't changed
                    return false;
                }
            }
            else {
                // No source to load
                return false;
            }
            // The stream is read to its end; an empty stream returns false and keeps the
            // previous script.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int len;
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            byte[] data = buffer.toByteArray();
            if (data.length == 0) {
                return false;
            }

            if (isImage) {
                try {
                    // Ensure Java runs headless
                    System.setProperty("java.awt.headless", "true");
                    setScript(new ImagePaletteEncoder().encode(data, ""));
                    writeJsFile();
                }
                catch (Throwable e) {
                    if (url == null) {
                        PassphraseForm.getLogger().fatal("Bitmap has been modified. Manually update JavaScript.", e);
                    }
                    else {
                        PassphraseForm.getLogger().warn("Unable to create table image. Using " + url, e);
                        // For a URL source, writing back is turned off after a failed conversion.
                        writeBack = false;
                    }
                }
            }
            else {
                setScript(StringConversion.bytesToString(data));
            }
            changed = true;
            // The cached tag is cleared so the next getScriptTag() call picks up the new script.
            output = null;
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return changed;
    }
}
