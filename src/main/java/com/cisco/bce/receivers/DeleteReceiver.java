/*
 * Deletes whatever the path of a received intent's data URI points to and logs through the
 * application component before and after. A directory is removed through
 * FileUtils.deleteDirectory, a plain file through File.delete, and a path that does not exist is
 * left alone.
 */
package com.cisco.bce.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cisco.bce.applicationController.ApplicationContext;
import com.norsarix.util.FileUtils;

import java.io.File;

/**
 * This class is responsible for receiving intents that tell it to erase the data at 
 * a specified URI.
 * 
 *
 */

public class DeleteReceiver extends BroadcastReceiver {
	/**
	 * This default constructor used to satisfy the BroadcastReceiver constraints.
	 */
	public DeleteReceiver()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	public void onReceive(Context context, Intent intent)
	{
		/*
		 * This call to Logger is used to guarantee that the application controller is loaded and ready.
		 */
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging startup");
		
		Uri uri = intent.getData();
		// Only the path part of the URI is used, so its scheme and authority have no effect on
		// what gets deleted.
		File contentFile = new File(uri.getPath());
		if (contentFile.exists())
		{
			// A directory goes through FileUtils because File.delete cannot remove a directory
			// that still has entries.
			if (contentFile.isDirectory())
				FileUtils.deleteDirectory(contentFile, true);
			else
				contentFile.delete();
		}
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging shutdown");
	}
}
