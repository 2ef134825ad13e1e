/*
 * Picks a file and adds no menu. Tapping a file returns its absolute path to the calling screen
 * and closes this one, while tapping anything else navigates into it.
 */
package com.cisco.bce.ui.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.cisco.bce.ui.FileManagerActivity;

import java.io.File;

public class FilePickerItemListener implements FileManagerItemListener {
	@Override
	public void populateMenu(FileManagerActivity context, Menu menu) {
		// FilePicker should not populate menu
	}

	@Override
	public void onItemClick(FileManagerActivity context, ListView parent, View view, int position, long id) {
		// The list must hold File objects, since the cast throws ClassCastException for any other
		// item.
		File file = (File) parent.getItemAtPosition(position);
		if (file.isFile()) {
			Intent result = new Intent();
			// The caller reads the chosen path from the result extra under the key file_path.
			result.putExtra("file_path", file.getAbsolutePath());
			// The result is set before finish so that it is delivered with the closing screen.
			context.setResult(Activity.RESULT_OK, result);
			context.finish();
		} else {
			context.navigateTo(file);
		}
	}
}
