package com.norsarix.envelope;

import com.norsarix.templateengine.compile.Template;
import com.norsarix.util.StringConversion;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a named graphic of a passphrase form: its source image, link and
 * alternate text templates, and the cached images found per media directory.
 */
public class GraphicEntry {
	private Anchor anchor;
	private int size;
	private boolean scaleToFit;
	private boolean keepAspect;
	private String linkTemplate;
	private String altTemplate;
	private String name;
	private String source;
	private String directory;
	private String fileName;
	/**
	 * Image caches keyed by full file path, filled as each media directory is looked up and kept
	 * across calls.
	 */
	private Map images = new HashMap();
	private PassphraseForm form;

	static Map formValuesOf(GraphicEntry graphic) {
		return graphic.getFormValues();
	}

	private Map getFormValues() {
		return form != null ? PassphraseForm.valuesOf(form) : null;
	}

	/**
	 * A null template becomes "", so getLink and getAlt never return null; without a form, the
	 * text comes back unexpanded.
	 */
	private String expand(String arg) {
		if (arg == null)
			arg = "";
		else {
			Map formValues = getFormValues();
			if (formValues != null) {
				Template template = new Template(arg);
				arg = template.render(formValues);
			}
		}
		return arg;
	}

	/**
	 * Returns the cached image for the specified file, creating it when
	 * needed; null if it can't be created.
	 * 
	 * @param prefer1st
	 *            Passed into <code>ScriptCache</code> constructor
	 */
	public ScriptCache imageFor(String imageFile, boolean prefer1st) {
		ScriptCache cache = (ScriptCache) images.get(imageFile);
		if (cache == null)
			try {
				cache = new ScriptCache(imageFile, prefer1st);
				// A failed creation isn't cached, so the next lookup of the same path tries again.
				images.put(imageFile, cache);
			} catch (Exception e) {
				cache = null;
			}
		return cache;
	}

	/**
	 * Gets the link template.
	 */
	public String getLink() {
		return expand(linkTemplate);
	}

	/**
	 * Sets the pixel size. Zero is taken as 1; negative values are rejected.
	 */
	public void setSize(int arg) {
		if (arg < 0)
			throw new IllegalArgumentException("size must be non-negative");
		// Zero is mapped to 1, the smallest graphic size.
		if (arg == 0) // 1 is the minimal graphics size
			arg = 1;

		if (size != arg) {
			// Invalidating before storing means even a cache built concurrently gets cleared.
			invalidate();
			size = arg;
		}
	}

	/**
	 * Attaches this graphic to its form.
	 */
	public void setForm(PassphraseForm form) {
		this.form = form;
	}

	/**
	 * Sets the anchor around the image; an anchor without href is dropped.
	 */
	public void setAnchor(Anchor arg) {
		// Throws NullPointerException for a null argument; an anchor without an href is replaced
		// by null.
		anchor = (arg = (arg.getHref() == null ? null : arg));
		if (arg != null)
			arg.setGraphic(this);
		invalidate();
	}

	/**
	 * Sets the name.
	 */
	public void setName(String name) {
		this.name = PassphraseForm.checkRequired(name, true);
	} // setName

	/**
	 * Fills <code>map</code> with properties describing this object. The
	 * properties are named by the prefix and the name, with '.link', '.alt'
	 * and '.anchor' suffixes for the hyperlink URL, the alternate text and
	 * the anchor, respectively.
	 */
	public void fillMap(Map map, String prefix, String multimediaPath) {
		String key = PassphraseForm.prefixName(prefix, name);
		map.put(key, resolvePath(multimediaPath));
		String link = getLink();
		// Always true, because expand never returns null; an empty link is still written.
		if (link != null)
			map.put(new StringBuffer().append(key).append(".link").toString(), link);
		String alt = getAlt();
		if (alt != null)
			map.put(new StringBuffer().append(key).append(".alt").toString(),
					(alt.startsWith("${") && alt.endsWith("}")) ? alt : StringConversion.HTMLEscape(alt));
		if (getAnchor() != null && getAnchor().getHref() != null)
			map.put(new StringBuffer().append(key).append(".anchor").toString(), getAnchor().getHtml());
	}

	/**
	 * Looks for the image in the multimedia subdirectory of the source's
	 * directory, then in its parent subdirectories, and returns the script tag
	 * of the first image found, or null if none is found.
	 * 
	 * @param multimediaPath
	 *            The path to the multimedia subdirectory; an empty string for
	 *            none.
	 */
	public String resolvePath(String multimediaPath) {
		String subdir;
		// multimediaPath must not be null; an empty path searches only the source directory
		// itself.
		if (multimediaPath.length() == 0)
			subdir = File.separator;
		else
			subdir = new StringBuffer().append(File.separator).append(multimediaPath).append(File.separator)
					.toString();
		while (true) {
			ScriptCache bestImg = imageFor(new StringBuffer().append(directory).append(subdir).append(fileName)
					.toString(), keepAspect);
			if (bestImg != null)
				return bestImg.getScriptTag(size, scaleToFit, anchor);
			// Climbs one level at a time; with File.separator "/" and path "a/b", the subdirs
			// tried are "/a/b/", "/a/" and "/", then the loop stops.
			int slashPos = subdir.lastIndexOf(File.separatorChar, subdir.length() - 2);
			if ((subdir = subdir.substring(0, slashPos + 1)).length() == 0)
				break;
		} // while
		return null;
	}

	/**
	 * Sets the flag passed to each image cache when it's created.
	 */
	public void setKeepAspect(boolean arg) {
		keepAspect = arg;
	}

	/**
	 * If set to <code>true</code> causes the image to be rendered with a size
	 * that best fits <code>size</code>.
	 */
	public void setScaleToFit(boolean arg) {
		if (scaleToFit != arg) {
			invalidate();
			scaleToFit = arg;
		}
	}

	public Anchor getAnchor() {
		return anchor;
	}

	/**
	 * Sets the link template.
	 */
	public void setLinkTemplate(String arg) {
		linkTemplate = arg;
	}

	/**
	 * Loads each cached image; returns true if any of them changed.
	 */
	public boolean loadImages(boolean force) throws IOException {
		boolean changed = false;
		Iterator it = images.values().iterator();
		while (it.hasNext()) {
			ScriptCache image = (ScriptCache) it.next();
			if (image.load(force))
				changed = true;
		}
		return changed;
	}

	/**
	 * Clears the cached output of each image.
	 */
	public synchronized void invalidate() {
		Iterator it = images.values().iterator();
		while (it.hasNext()) {
			ScriptCache image = (ScriptCache) it.next();
			image.clearOutput();
		}
	}

	/**
	 * Sets the alternate text template.
	 */
	public void setAltTemplate(String arg) {
		altTemplate = arg;
	}

	/**
	 * Sets the source image, splitting it into directory and file name.
	 */
	public void setSource(String arg) {
		source = PassphraseForm.checkRequired(arg, false);
		if (source == null)
			invalidate();
		else {
			// Takes the last '/', '\\' or platform separator, so both styles of path split
			// correctly.
			int dirEnd = source.lastIndexOf('/');
			int dirEnd2 = source.lastIndexOf('\\');
			int dirEnd3 = source.lastIndexOf(File.separatorChar);
			dirEnd = dirEnd > dirEnd2 ? dirEnd : dirEnd2;
			dirEnd = dirEnd > dirEnd3 ? dirEnd : dirEnd3;
			// Without a separator, dirEnd is -1 and the current directory is used.
			directory = dirEnd < 0 ? "." : source.substring(0, dirEnd);
			fileName = source.substring(dirEnd + 1);
			invalidate();
		}
	}

	/**
	 * Gets the alternate text template.
	 */
	public String getAlt() {
		return expand(altTemplate);
	}

	public GraphicEntry() {
	}

}
