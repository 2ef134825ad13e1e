/*
 * Lets a file manager screen hand its options menu and list item clicks to a pluggable behaviour,
 * with each call receiving that screen as context.
 */
package com.cisco.bce.ui.filemanager;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.cisco.bce.ui.FileManagerActivity;

public interface FileManagerItemListener {
	void populateMenu(FileManagerActivity context, Menu menu);
	void onItemClick(FileManagerActivity context, ListView parent, View view, int position, long id);
}
