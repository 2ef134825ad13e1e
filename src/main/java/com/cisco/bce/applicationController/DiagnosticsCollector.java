package com.cisco.bce.applicationController;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.LogEntry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.g.AppPaths;
import com.cisco.bce.settings.SettingsAction;
import com.cisco.bce.utils.DateUtils;
import com.cisco.bce.utils.DeviceInfo;
import com.norsarix.h.codec.Base642;
import com.norsarix.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Writes diagnostic text files into a per-instance directory under AppPaths.cacheDir and hands
 * back their URIs.
 */
public class DiagnosticsCollector {

	private String logDirectory;
	//names of the diagnostic files
	private final String configFileName = "config.txt";
	private final String deviceFileName = "device.txt";
	private final String bceFileName = "BCE.txt";
	
	//context is provided to retrieve data from the Settings
	private Context context;
	public DiagnosticsCollector(Context context) {
		this.context = context;
		
		// The millisecond suffix gives each collector its own directory, e.g. "/Log1700000000000";
		// clear() deletes only this one.
		logDirectory = AppPaths.cacheDir + "/Log" + System.currentTimeMillis();
		
	}

	/**
	 * Creates the configuration file with the account's encryption settings
	 * and the application details. The file is written to the log directory.
	 * 
	 * @return {@link File} containing the configuration information, or null on error
	 */
	private File createConfigFile(Bundle bundle)throws IOException {
        String account;
		StringBuilder appDetails;

		BufferedWriter bufferedWriter = null;
		
		// log entry
		try {
			ApplicationContext.getAppComponent().debug(
            getClass().getName() + ".createDiagnosticConfigFile");
			File configFile = null;

            // The bundle's "name" string picks the account's preference file; prefsAll holds
            // app-wide values.
            account = bundle.getString("name");

            // Open Preferences to the context of the saved preferences for the
            // specific account:

            SharedPreferences prefsAll = context.getSharedPreferences(
            		ApplicationContext.class.getName(), 0);
            
            SharedPreferences prefs = context.getSharedPreferences(account, 0);

            String content;
            
			// configuration information stored in the account preferences
			appDetails = new StringBuilder();
			appDetails.append("Secure Mail" + " Configuration Details\r\n-------------------------------");
			
			for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
				// Only preference keys starting with "encryption" are written to the file.
				if(entry.getKey().startsWith("encryption")){
				  // The keyserver token is written as a Base64 SHA-1 digest of its UTF-8 bytes
				  // rather than its raw value.
				  if(entry.getKey().equalsIgnoreCase(context.getString(R.string.prefkey_keyserver_token))
						  && entry.getValue() != null ){
					  MessageDigest sha1;
					try {
						sha1 = java.security.MessageDigest.getInstance("SHA-1");
						byte[] sha1hash = null;
						sha1hash = sha1.digest(entry.getValue().toString().getBytes("UTF-8"));
						content = new String(Base642.encode(sha1hash));
						
						appDetails.append("\r\n" + entry.getKey() + ": "
								 + content
								);
					} catch (NoSuchAlgorithmException e) {
						// the token is left out of the file
					}
				}
				else
				appDetails.append("\r\n" + entry.getKey() + ": "
						 + entry.getValue()
						);
				}
			}
			// Application info from the shared preferences
			appDetails.append("\r\n\r\nApplication Details" + "\r\n-------------------");
				appDetails.append("\r\n" + "App " + prefsAll.getString(context.getString(R.string.prefkey_app_version), ""));
				appDetails.append("\r\n" + "Flavour: " + prefs.getString(context.getString(R.string.prefkey_plugin_edition), ""));
				appDetails.append("\r\n" + "Server: " + prefs.getString(context.getString(R.string.prefkey_account_server), ""));
				
		
					// create output buffer stream
					configFile = new File(logDirectory + "/" + configFileName);
					// FileWriter truncates an existing file; the finally block flushes and closes
					// the writer before the file is used.
					bufferedWriter = new BufferedWriter(new FileWriter(
							configFile));
					bufferedWriter.write(appDetails.toString());
				
					return configFile;
				
		} catch (IOException ex) {
          // log error entry
          ApplicationContext.getAppComponent().onMessage(
                  getClass().getName() + ".createDiagnosticConfigFile: " + ex.toString());
      } finally {
          	if (bufferedWriter != null) {
				bufferedWriter.flush();
				bufferedWriter.close();
					}
			}
      // Reached only after an IOException was logged; callers receive null.
      return null;
	}
	
	/**
	 * Creates the device file with device, firmware, memory, time zone and
	 * date format details. The file is written to the log directory.
	 * 
	 * @return {@link File} containing the device information, or null on error
	 */
	private File createDeviceFile()throws IOException {

		StringBuilder deviceDetails;
		BufferedWriter bufferedWriter = null;
		// log entry
		try {
			ApplicationContext.getAppComponent().debug(
            getClass().getName() + ".createDiagnosticDeviceFile");
			File deviceFile = null;

			deviceDetails = new StringBuilder();

			// Date format

			char [] f = DateFormat.getDateFormatOrder(context);
			String format = "";
			final ActivityManager activityManager = (ActivityManager) context
					.getSystemService(context.ACTIVITY_SERVICE);
			final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Each date-order character is followed by a comma, e.g. ['d','M','y'] gives "d,M,y,".
			for (int i = 0; i < f.length; i++) {
				format = format + f[i] + ",";
			}
			deviceDetails.append("Device Information" + "\r\n--"
					+ "----------------");
			deviceDetails.append("\r\n" + "OS: Android "
					+ android.os.Build.VERSION.RELEASE);
			deviceDetails.append("\r\n" + "Brand: " + android.os.Build.BRAND);
			deviceDetails.append("\r\n" + "Device: " + android.os.Build.DEVICE);
			deviceDetails.append("\r\n" + "Model: " + android.os.Build.MODEL);

			deviceDetails.append("\r\n" + "Id: " + android.os.Build.ID);
			deviceDetails
					.append("\r\n" + "Product: " + android.os.Build.PRODUCT);
			deviceDetails.append("\r\n" + "Manufacturer: "
					+ android.os.Build.MANUFACTURER);
			deviceDetails
					.append("\r\n" + "Display: " + android.os.Build.DISPLAY);
			deviceDetails
					.append("\r\n" + "Hardware: " + android.os.Build.HARDWARE);
			deviceDetails.append("\r\n" + "Board: " + android.os.Build.BOARD);
			deviceDetails.append("\r\n" + "Fingerprint: "
					+ android.os.Build.FINGERPRINT);
			deviceDetails.append("\r\n" + "Bootloader: "
					+ android.os.Build.BOOTLOADER);
			deviceDetails.append("\r\n" + "Serial: " + android.os.Build.HOST);

			deviceDetails.append("\r\n" + "Type: " + android.os.Build.TYPE);
			deviceDetails.append("\r\n" + "Time: " + android.os.Build.TIME);
			deviceDetails.append("\r\n" + "Tags: " + android.os.Build.TAGS);

			deviceDetails.append("\r\n" + "\nFirmware" + "\r\n--"
					+ "------");
			deviceDetails.append("\r\n" + "SDK: " + Build.VERSION.SDK_INT);
			deviceDetails.append("\r\n" + "Release: " + Build.VERSION.RELEASE);
			deviceDetails.append("\r\n" + "Incremental: "
					+ Build.VERSION.INCREMENTAL);
			deviceDetails.append("\r\n" + "\nInternal Memory" + "\r\n--"
					+ "-------------");
			deviceDetails.append("\r\n" + "Available: "
					+ DeviceInfo.getAvailableMemory2());
			deviceDetails.append("\r\n" + "Total: "
					+ DeviceInfo.getTotalMemory2());
			deviceDetails.append("\r\n" + "\nSD Card Size" + "\r\n--"
					+ "----------");
			deviceDetails.append("\r\n" + "Available: "
					+ DeviceInfo.getAvailableSDcardMemory2());
			deviceDetails.append("\r\n" + "Total: "
					+ DeviceInfo.getTotalSDcardMemory2());
			deviceDetails.append("\r\n" + "\nRAM Specification(MB)"
					+ "\r\n--" + "------------------");
			// Dividing by 0x100000 (1,048,576) converts bytes to whole megabytes, e.g.
			// 2,147,483,648 bytes gives 2048.
			deviceDetails.append("\r\n" + "Available: "
					+ memoryInfo.availMem / 0x100000L);
			deviceDetails
					.append("\r\n" + "LowMemory: " + memoryInfo.lowMemory);
			deviceDetails.append("\r\n" + "Threshold: "
					+ memoryInfo.threshold / 0x100000L);
			deviceDetails.append("\r\n" + "\nTime Zone" + "\r\n--"
					+ "-------");
			deviceDetails.append("\r\n" + "ID: "
					+ Calendar.getInstance().getTimeZone().getID().toString()
					+ ", Name: "
					+ Calendar.getInstance().getTimeZone().getDisplayName().toString());
			deviceDetails.append("\r\n" + "\nDate Format" + "\r\n--"
					+ "---------");
			deviceDetails.append("\r\n" + "Format: " + format);

			

					// create output buffer stream
					deviceFile = new File(logDirectory + "/" + deviceFileName);
					if (!deviceFile.exists())
						deviceFile.createNewFile();

					bufferedWriter = new BufferedWriter(
							new FileWriter(deviceFile));
					bufferedWriter.write(deviceDetails.toString());
			return deviceFile;
		} catch (IOException ex) {
          // log error entry
          ApplicationContext.getAppComponent().onMessage(
                  getClass().getName() + ".createDiagnosticDeviceFile: " + ex.toString());
      } finally {
			if (bufferedWriter != null) {
				bufferedWriter.flush();
				bufferedWriter.close();
			}
		}
        return null;
	}
	
	/**
	 * Creates the BCE file with the stored log entries. The file is written
	 * to the log directory.
	 * 
	 * @return {@link File} containing the log entries, or null on error
	 */
	private File createBceFile()throws IOException {

		BufferedWriter bufferedWriter = null;
		
		// log entry
		try {
			ApplicationContext.getAppComponent().debug(
            getClass().getName() + ".createDiagnosticBCEFile");
			File BCEFile = null;

			// BCE Logs
			List<LogEntry> logDetails = DatabaseManager.getDatabase().getConfigDao().getAll();
			
			

					// create output buffer stream
					BCEFile = new File(logDirectory + "/" + bceFileName);
					if (!BCEFile.exists())
						BCEFile.createNewFile();

					bufferedWriter = new BufferedWriter(
							new FileWriter(BCEFile));
					
					for (LogEntry entry:logDetails){
						TimeZone tz = TimeZone.getDefault();
						// Integer division by 3,600,000 ms truncates to whole hours, so a +5:30
						// zone shows as +5.
						int offset = (tz.getOffset(entry.getDate()))/3600000;
						String defaultOffset = tz.getID() + "(" + String.format("%+d", offset) + ")";
						
						bufferedWriter.write(entry.getLogType() + " " + 
								DateUtils.formatDateTime(entry.getDate())
								+ " " + defaultOffset  + " " + entry.getInfo()
								+ "\r\n");
					}
			return BCEFile;
			
					
		} catch (IOException ex) {
          // log error entry
          ApplicationContext.getAppComponent().onMessage(
                  getClass().getName() + ".createDiagnosticBCEFile: " + ex.toString());
      } finally {
			if (bufferedWriter != null) {
				bufferedWriter.flush();
				bufferedWriter.close();
			}
		}
        return null;
	}

	/**
	 * create empty default log directory
	 */
	private void createLogDirectory() {
		// log entry
		try {
			ApplicationContext.getAppComponent().debug(
            getClass().getName() + ".createLogDirectory");
			
			// create directory

			new File(logDirectory).mkdirs();
			
		} catch (Exception e) {
        // log error entry
        ApplicationContext.getAppComponent().onMessage(
                getClass().getName() + ".createLogDirectory: " + e.toString());
    }
	}

	/**
	 * Get diagnostics data (BCE log file, device file and, when sending
	 * diagnostics, the config file)
	 * 
	 * @param configParams incoming bundle containing the settings action and the preference name
	 * @return provides a list of URIs of the files created
	 */
	public ArrayList<Uri> getDiagnosticUris(Bundle configParams) throws IOException {

		ArrayList<Uri> result = new ArrayList<Uri>();
		// The directory must exist before any file is created in it, or the FileWriter calls fail.
		createLogDirectory();

		File configFile = null;
		
		File deviceFile = null;
		
		File androidFile = null;

		//Creating Files
		androidFile = createBceFile();
		// A failed create returns null, and Uri.fromFile on null throws, so any file error ends
		// the whole call.
		result.add(Uri.fromFile(androidFile));
		deviceFile = createDeviceFile();
		result.add(Uri.fromFile(deviceFile));
		SettingsAction action =(SettingsAction) configParams.getSerializable(SettingsAction.class.getName());
		// The config file, which includes account preferences, is added only for SEND_DIAGNOSTICS.
		if(action == SettingsAction.SEND_DIAGNOSTICS){
			configFile = createConfigFile(configParams);
			result.add(Uri.fromFile(configFile));
		}
		
		return result;
	}

	/**
	 * Clear all of the created temporary Diagnostics files from the filesystem
	 */
	public void clear() {
        // log entry
		try {
		ApplicationContext.getAppComponent().debug(
                DiagnosticsCollector.class.getName() + ".clear");

		// Deletes this instance's log directory and its files; errors are logged, not thrown.
		FileUtils.deleteDirectory(new File(logDirectory), true);

		} catch (Exception e) {
            // log error entry
            ApplicationContext.getAppComponent().onMessage(
                    DiagnosticsCollector.class.getName() + ".clear: " + e.toString());
        }
	}

	/**
	 * Function to see the Log directory 
	 * */
	public File getLogDirectory(){
		return new File(logDirectory);
	}
}
