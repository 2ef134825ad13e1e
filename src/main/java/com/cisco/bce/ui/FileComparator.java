/*
 * Orders File objects for sorting through the raw Comparator entry point, which casts both
 * arguments to File. The actual rule lives in compareFiles.
 */
package com.cisco.bce.ui;

import java.io.File;
import java.util.Comparator;

/**
 * Simple comparator to sort directories first, then files.
 */
class FileComparator implements Comparator {

	final FileManagerActivity activity;

	FileComparator(FileManagerActivity fileManagerActivity) {
		this.activity = fileManagerActivity;
	}

	public int compareFiles(File file1, File file2) {
		// The same reference gives 0 at once. For example, directory "b" against file "a" gives -1
		// despite the names, while files "Readme" and "apps" give a positive result.
		if (file1 == file2)
			return 0;
		else if (file1.isDirectory() && file2.isFile())
			return -1;
		else if (file1.isFile() && file2.isDirectory())
			return 1;
		// Reached for two directories, for two files, or for any pair where a path is neither a
		// file nor a directory, such as one that does not exist.
		return file1.getName().compareToIgnoreCase(file2.getName());
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareFiles((File) object1, (File) object2);
	}
}
