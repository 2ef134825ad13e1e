/*
 * Reports device conditions: a combined storage-and-network status code, whether a network is
 * active, the major Android release, and formatted free or total space for the internal data
 * partition and external storage. checkConnectivityStatus calls getMemoryStatusCode first and
 * checks the network only when storage is not low. The four storage methods multiply StatFs block
 * counts by block size, format the result for display, log it, and return null on any exception.
 */
package com.cisco.bce.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.g.CommonMethods;

import java.io.File;

public class DeviceInfo {
   /**
    * Returns 1002 for low storage; otherwise 0 if a network is connected or connecting, or 1001 if
    * none is. For example, enough space with no active network gives 1001.
    */
   public static int checkConnectivityStatus(long size) {
      int memoryStatus = getMemoryStatusCode(size);
      int status = 1002;
      // Low storage takes priority, and the network is not queried at all in that case.
      if (memoryStatus != status) {
         if (isNetworkConnected()) {
            status = 0;
         } else {
            status = 1001;
         }
      }

      return status;
   }

   public static boolean isNetworkConnected() {
      // Only the active network counts. A null result means no connection, and a network that is
      // still connecting counts as connected.
      ConnectivityManager connectivityManager = (ConnectivityManager)ApplicationContext.getInstance().getSystemService("connectivity");
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
   }

   /**
    * For a release of "8.1.0" the major part is 8, so a minimum of 8 returns true and 9 returns
    * false. A first part that is not a plain integer throws NumberFormatException.
    */
   public static boolean isAndroidVersionAtLeast(int minVersion) {
      String release = Build.VERSION.RELEASE;
      boolean atLeast = false;
      // the major version is the part before the first dot
      if (Integer.valueOf(release.split("\\.")[0]) >= minVersion) {
         atLeast = true;
      }

      return atLeast;
   }

   public static int getMemoryStatusCode(long size) {
      // Passes thirty times the requested size to CommonMethods.isLowMemory; for example, size
      // 1000 checks against 30000. A true result maps to 1002 and false to 0.
      return CommonMethods.isLowMemory(ApplicationContext.getInstance(), 30L * size) ? 1002 : 0;
   }

   public static String getAvailableMemory2() {
      try {
         StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
         // Both factors are widened to long before multiplying, so large partitions cannot
         // overflow int; for example, 1000 free blocks of 4096 bytes gives 4096000 bytes.
         long bytes = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
         String formatted = Formatter.formatFileSize(ApplicationContext.getInstance(), bytes);
         System.out.println("getAvailableMemory() Value is: " + formatted);
         ApplicationContext.getAppComponent().info(DeviceInfo.class.getName() + ".getAvailableMemory Available Memory is " + formatted);
         return formatted;
      } catch (Exception e) {
         // Any failure is reported through the app component's onMessage, and the caller receives
         // null.
         ApplicationContext.getAppComponent().onMessage(DeviceInfo.class.getName() + ".getAvailableMemory: " + e.toString());
      }

      return null;
   }

   public static String getTotalMemory2() {
      try {
         StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
         // Uses the total block count, so the value includes space that is already in use.
         long bytes = (long)stat.getBlockCount() * (long)stat.getBlockSize();
         String formatted = Formatter.formatFileSize(ApplicationContext.getInstance(), bytes);
         System.out.println("getTotalMemory() Value is: " + formatted);
         ApplicationContext.getAppComponent().info(DeviceInfo.class.getName() + ".getTotalMemory Total Memory is " + formatted);
         return formatted;
      } catch (Exception e) {
         ApplicationContext.getAppComponent().onMessage(DeviceInfo.class.getName() + ".getTotalMemory: " + e.toString());
      }

      return null;
   }

   public static String getTotalSDcardMemory2() {
      try {
         // Measures the external storage directory rather than the data partition.
         StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
         long bytes = (long)stat.getBlockCount() * (long)stat.getBlockSize();
         String formatted = Formatter.formatFileSize(ApplicationContext.getInstance(), bytes);
         System.out.println("getTotalSDcardMemory() Value is: " + formatted);
         ApplicationContext.getAppComponent().info(DeviceInfo.class.getName() + ".getTotalSDcardMemory Total SDcard Memory is " + formatted);
         return formatted;
      } catch (Exception e) {
         ApplicationContext.getAppComponent().onMessage(DeviceInfo.class.getName() + ".getTotalSDcardMemory: " + e.toString());
         // Returns null from inside the catch block, which has the same result as the sibling
         // methods.
         return null;
      }
   }

   public static String getAvailableSDcardMemory2() {
      // The entry is logged before any work, so it appears even when the read fails.
      ApplicationContext.getAppComponent().info(DeviceInfo.class.getName() + ".getAvailableSDcardMemory");

      try {
         File externalStorageDirectory = Environment.getExternalStorageDirectory();
         StatFs stat = new StatFs(externalStorageDirectory.getPath());
         long bytes = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
         String formatted = Formatter.formatFileSize(ApplicationContext.getInstance(), bytes);
         System.out.println("getAvailableSDcardMemory() Value is: " + formatted);
         ApplicationContext.getAppComponent().info(DeviceInfo.class.getName() + ".getAvailableSDcardMemory Available SDcard Memory is " + formatted);
         return formatted;
      } catch (Exception e) {
         ApplicationContext.getAppComponent().onMessage(DeviceInfo.class.getName() + ".getAvailableSDcardMemory: " + e.toString());
      }

      return null;
   }
}
