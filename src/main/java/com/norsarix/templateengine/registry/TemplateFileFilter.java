package com.norsarix.templateengine.registry;

import java.io.File;
import java.io.FileFilter;

/**
 * A filter to screen files for template names.
 */
class TemplateFileFilter implements FileFilter {
	private final TemplateRegistry outer;
	private boolean directoriesMatch;
	private String name;  // textual name of the desired file


	public TemplateFileFilter(final TemplateRegistry templateReg, String name, boolean directoriesMatch) {
		this.outer = templateReg;
		// This assignment is immediately overwritten by the constructor argument.
		this.directoriesMatch = false;
		this.name = name;
		this.directoriesMatch = directoriesMatch;
	}


	public boolean accept(File file) {
		// The first clause accepts directories only when directoriesMatch is set; otherwise a file
		// passes only if its name equals name, ignoring case.
		return !(!directoriesMatch || !file.isDirectory())
				|| name.equalsIgnoreCase(file.getName());
	}
}
