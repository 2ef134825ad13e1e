/*
 * Browses folders. It adds the file manager menu and navigates into a tapped entry that is not a
 * regular file.
 */
package com.cisco.bce.ui.filemanager;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.ui.FileManagerActivity;

import java.io.File;

public class FolderBrowseListener implements FileManagerItemListener {
	@Override
	public void populateMenu(FileManagerActivity context, Menu menu) {
		context.getMenuInflater().inflate(R.menu.file_manager_menu, menu);
	}

	@Override
	public void onItemClick(FileManagerActivity context, ListView parent, View view, int position, long id) {
		File file = (File) parent.getItemAtPosition(position);
		// Taps on regular files do nothing, while a directory, or any entry for which isFile is
		// false, is opened.
		if (!file.isFile()) {
			context.navigateTo(file);
		}
	}
}
