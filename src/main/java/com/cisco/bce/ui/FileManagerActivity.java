/*
 * A list screen for browsing a directory on the device and returning the current directory to its
 * caller. It starts from the "targetDir" extra or from external storage, and passes the
 * "targetFile" and "dataUri" extras back unchanged in the result. Item clicks and the options menu
 * go to a listener built from a serialized mode extra, or to a file picker listener when no mode
 * extra is given. navigateTo replaces currentDir and refills the shared entries list that backs
 * the adapter, sorted by the comparator. Back moves to the parent directory until there is none,
 * and resuming after a pause finishes the screen with an "exit" result.
 */
package com.cisco.bce.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.adapter.FileListAdapter;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.ui.filemanager.FileManagerItemListener;
import com.cisco.bce.ui.filemanager.FilePickerItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Used to browse device filesystems.
 *
 */
public class FileManagerActivity extends ListActivity {

	private File currentDir;
	private FileListAdapter adapter;
	/**
	 * Backing list handed to the adapter in onCreate. reloadEntries changes it in place so the
	 * adapter sees the new contents, so it must not be replaced with a new list.
	 */
	private List entries;
	private FileManagerItemListener actionHandler;
	private FileComparator comparator = new FileComparator(this);
	/**
	 * Set in onPause and checked in onResume. It is never reset to false.
	 */
	private boolean paused = false;
	
	private String targetFile;
	private String dataUri;
	
	private Intent createResultIntent(String targetDir, String targetFile, String dataUri) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("targetDir", targetDir);
		resultIntent.putExtra("targetFile", targetFile);
		
		resultIntent.putExtra("dataUri",  dataUri);
		return resultIntent;
	}

	private void returnSelection() {

		// Reports the directory being shown, not a clicked entry. targetFile and dataUri stay null
		// when the starting intent had no such extras.
		setResult(RESULT_OK, createResultIntent(currentDir.getAbsolutePath(), targetFile, dataUri));
		finish();
	}

	private void reloadEntries() {
		entries.clear();
		// listFiles returns null when the path is not a readable directory. The list then stays
		// empty and the empty view is shown.
		File [] curDirEntries = currentDir.listFiles();
		
		if (curDirEntries != null) {
			entries.addAll(Arrays.asList(curDirEntries));
		}
		
		Collections.sort(entries, comparator);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the contents of the provided directory
	 * @param dir
	 */
	public void navigateTo(File dir) {
		currentDir = dir;
		reloadEntries();
	}

	@Override
	public void onBackPressed() {
		// At the filesystem root getParentFile is null, so back falls through to the default
		// behaviour and closes the screen.
		if (currentDir.getParentFile() != null) {
			navigateTo(currentDir.getParentFile());
		} else {
			super.onBackPressed();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      	
    	ApplicationContext.getAppComponent().onMessage(this.getClass().getName() + ": component logging startup");
   	
		Intent startingIntent = getIntent();
		if (startingIntent.hasExtra(FileManagerMode.class.getName())) {
			// createInstance may yield null, which the check below replaces with the picker
			// listener.
			actionHandler = ((FileManagerMode)startingIntent.getSerializableExtra(FileManagerMode.class.getName())).createInstance();
		}
		if (actionHandler == null) {
			actionHandler = new FilePickerItemListener();
		}

		// Inflated without attaching, then added to the list's parent so setEmptyView can show it
		// whenever entries is empty.
		View emptyView = getLayoutInflater().inflate(R.layout.file_manager_empty_view, (ViewGroup) getListView().getParent(), false);

		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);


		if (startingIntent.hasExtra("targetDir")) {
			currentDir = new File(startingIntent.getStringExtra("targetDir"));
		} else {
			currentDir = Environment.getExternalStorageDirectory();
		}
		
		if (startingIntent.hasExtra("targetFile")) {
			targetFile =  startingIntent.getStringExtra("targetFile");
		}
		
		if (startingIntent.hasExtra("dataUri")) {
			dataUri =  startingIntent.getStringExtra("dataUri");
		}
		
		// The adapter must exist before the first reloadEntries, which happens in onResume right
		// after onCreate.
		entries = new ArrayList();
		adapter = new FileListAdapter(this, R.layout.file_manager_list_item, R.id.file_manager_text, entries);
		setListAdapter(adapter);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		actionHandler.populateMenu(this, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
    	ApplicationContext.getAppComponent().onMessage(this.getClass().getName() + ": component logging shutdown");	

		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		actionHandler.onItemClick(this, l, v, position, id);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.save_attach) {
			// Finishes with the current directory as the result.
			returnSelection();
		} else {
			return super.onOptionsItemSelected(item);
		}
			
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		// Also runs on the first resume after onCreate, which produces the initial listing.
		reloadEntries();
		super.onResume();
		// Coming back after having been paused closes the screen and reports an exit to the caller
		if(paused) {
			Intent exitIntent = new Intent();
			exitIntent.putExtra("exit",1);
			setResult(RESULT_OK,exitIntent);
			finish();
		}
	}

}
