package com.norsarix.templateengine.registry;

import com.norsarix.templateengine.Template;
import com.norsarix.templateengine.TemplateEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** A registry of templates, keyed by filename and compiled once on load.
 */

public class TemplateRegistry {
	private String baseName;      // Base name of the template files, e.g. "templates"
	private String engine;        // Engine name, e.g. velocity
	private String encoding;      // Encoding mechanism to use
	/**
	 * A value of zero or less turns the depth limit off.
	 */
	private int maxDepth = 2;     // max depth below the baseName at which we'll look for templates
	private Map cache = new HashMap(10);  // Cache of compiled templates, keyed by upper-cased path


	public TemplateRegistry(String path, String base, String engineName, String encode) throws IOException {
		configure(path, base, engineName, encode);
	}


	/** Find all the template files under one parent directory.
	 *@param parent the first level directory
	 * @param level current recursion level
	 * @return a list of files that might contain templates,
	 * as an array of absolute name strings
	 */
	private List listTemplates(File parent, int level) {
		List list = null;
		File[] files;
		// The walk starts at level 0, so with maxDepth 2 it reads the starting directory and two
		// levels of subdirectories below it.
		if (maxDepth <= 0 || level <= maxDepth) {
			// The filter lets through every directory plus the files named baseName, ignoring
			// case.
			files = parent.listFiles(new TemplateFileFilter(this, baseName, true));
			// listFiles returns null for an unreadable path or one that is not a directory, and
			// the method then returns null instead of an empty list.
			if (files != null) {
				int max = files.length;
				list = new ArrayList();
				for (int i = 0; i < max; i++) {
					if (files[i].isDirectory()) {
						List l2 = listTemplates(files[i], level + 1);
						if (l2 != null) list.addAll(l2);
					} else list.add(files[i].getAbsolutePath());
				}
			}
		}
		return list;
	}


	/** Read all the templates in a directory.
	 * Compile the templates and add them to the registry.
	 * @param path the directory location of templates
	 * @param base the file basename of the templates in the path
	 * @param engineName the template engine to use (e.g. velocity)
	 *@param encode the encoding mechanism to use in generating emails
	 * @throws java.io.IOException
	 */
	private void configure(String path, String base, String engineName, String encode) throws IOException {
		Template template;
		Properties velocityProps;
		File file;
		List filenames;
		int i;                       // Index of templates loaded
		baseName = base;
		engine = engineName;
		encoding = encode;
		// A trailing separator is required because path.length() is later used to cut the absolute
		// filenames down to relative ones.
		if (path == null) path = "." + File.separator;
		else if (!path.endsWith(File.separator)) path = path + File.separator;
		path = new File(path).getAbsolutePath();
		if (!path.endsWith(File.separator)) path = path + File.separator;
		filenames = listTemplates(new File(path), 0);
		if (filenames != null) for (i = 0; i < filenames.size(); i++) {
			String name;
			velocityProps = new Properties();
			file = new File((String) filenames.get(i));

			// Create a key naming the template.
			// Normalize it to start with a period and separator.
			name = "." + File.separator + ((String) filenames.get(i)).substring(path.length());
			// This cuts at the first place base appears; a directory name containing base would
			// cut the key short.
			name = name.substring(0, name.toUpperCase().indexOf(base.toUpperCase())); // part before the base name

			if (engineName.equalsIgnoreCase("velocity")
					|| engineName.equalsIgnoreCase("newvelocity")) {
				String resKey;
				file.getParent();
				if (path != null) {
					if (!path.endsWith(File.separator)) path = path + File.separator;
					velocityProps.setProperty("file.resource.loader.path", path);

					// Set a system-specific velocity log.
					velocityProps.setProperty("runtime.log", path + "velocity.log");

					// Don't log invalid references.
					velocityProps.setProperty("runtime.log.invalid.references", "false");
				}

				// Velocity gets a key relative to its loader path, while other engines get the
				// absolute filename.
				resKey = name + file.getName();
				template = TemplateEngine.getInstance().createTemplate(engineName, new String[]{resKey}, velocityProps, encoding);
			} else {
				template = TemplateEngine.getInstance().createTemplate(engineName, new String[]{(String) filenames.get(i)}, velocityProps, encoding);
			}

			// Keys are stored upper-cased so that find matches without regard to case. A later
			// file giving the same key replaces the earlier one.
			cache.put(name.toUpperCase(), template);
		}
	}


	/** Find a compiled template in the registry.
	 *This finds match by recursively going up the filename's levels;
	 * if a template is not found, the parent is similarly searched.
	 *@param lookup pathname to the template
	 * @return the template, or null if it wasn't found
	 * @see EmailTemplate#render
	 */
	public Template find(String lookup) {
		Template result = null;
		String up;  // lookup with the last fragment removed
		Object o = cache.get(lookup.toUpperCase());
		if (o == null) {
			// This drops the final separator and keeps the text before it, so "./en/US/" becomes
			// "./en/US". A lookup containing no separator throws here.
			up = lookup.substring(0, lookup.lastIndexOf(File.separator));
			int upIndex = up.lastIndexOf(File.separator);
			if (upIndex == -1) result = null;
			else result = find(up.substring(0, upIndex + 1));
		} else result = (Template) o;
		return result;
	}
}
