/*
 * Stores the "extraData" string extra, encoded as UTF-8 bytes, in ContentStorage under the
 * intent's data URI. Nothing is written if the URI, the extras bundle or that string is missing.
 * An IOException from storage is reported through onMessage instead of being thrown, and logging
 * brackets the whole receive.
 */
package com.cisco.bce.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Takes the value in the "extraData" field of the intent extras bundle,
 * gets the bytes and writes the file corresponding to the intent data URI.
 * 
 *
 */

 
public class InsertReceiver extends BroadcastReceiver 
{
	/**
	 * This default constructor used to satisfy the BroadcastReceiver constraints.
	 */
	public InsertReceiver()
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
		Bundle extras = intent.getExtras();
		if (uri != null && extras != null)
		{
			// The storage controller is fetched only once both the URI and the extras are known to
			// be present.
			ContentStorage contentStorage = (ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE);
			String extraData = extras.getString("extraData");
			if (extraData != null)
			{
				try 
				{
					// The charset is set to UTF-8 so the bytes do not depend on the platform
					// default; for example "é" is stored as two bytes.
					contentStorage.putObject(uri, extraData.getBytes(Charset.forName("UTF-8")));
				} catch (IOException e) {
					ApplicationContext.getAppComponent().onMessage(
							InsertReceiver.class.getName() 
							+ ".onReceive: " 
							+ ExceptionUtils.getFullStackTrace(e));
				}
			}
		}
		ApplicationContext.getAppComponent().debug(getClass().getName() + ": component logging shutdown");
	}
}
