package com.cisco.bce.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FileUtils {
   /**
    * Fallback table for extensions that MimeTypeMap does not know; it is filled in by the static
    * block.
    */
   private static final Map extensionMimeTypes;
   /**
    * Paired with cachedUriBytes as the cache key; it is set only after a read reaches end of
    * stream.
    */
   public static String lastUri;
   public static byte[] cachedUriBytes;

   public static String getFileExtension(File file) {
      String name = file.getName();
      // Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
      // comes back: "README" gives "README" and "a.tar.gz" gives "gz".
      return name.substring(name.lastIndexOf(".") + 1);
   }

   public static String getMimeType(String extension) {
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      if (mimeType == null) {
         // If both lookups miss, the result is null.
         mimeType = lookupMimeType(extension);
      }

      return mimeType;
   }

   // Reads the whole content behind the uri; the last uri read is served from a cache.
   public static byte[] readUriBytes(Uri uri, ContentResolver resolver) {
      // The match is on the Uri's string form, and a hit returns the same array instance that is
      // held in the cache.
      if (uri.toString().equals(lastUri)) {
         return cachedUriBytes;
      } else {
         // Both fields are cleared before reading, so a failed read can never pair the old bytes
         // with a Uri.
         lastUri = null;
         cachedUriBytes = null;
         InputStream input = null;
         ByteArrayOutputStream output = null;

         try {
            input = resolver.openInputStream(uri);
            output = new ByteArrayOutputStream();
            // Content is copied in chunks of 8192 bytes until read returns -1.
            byte[] buffer = new byte[8192];

            while(true) {
               int read = input.read(buffer);
               if (read == -1) {
                  lastUri = uri.toString();
                  cachedUriBytes = output.toByteArray();
                  break;
               }

               output.write(buffer, 0, read);
            }
         } catch (Exception e) {
            // unreadable content leaves the cache empty
         } finally {
            if (input != null) {
               try {
                  input.close();
               } catch (IOException e) {
               }
            }

            if (output != null) {
               try {
                  output.close();
               } catch (IOException e) {
               }
            }
         }
      }

      // Failures return an empty array rather than null, and lastUri is left cleared.
      if (cachedUriBytes == null) {
         // This empty array is also stored in cachedUriBytes, but lastUri stays null, so it is
         // never served as a cache hit.
         cachedUriBytes = new byte[0];
      }

      return cachedUriBytes;
   }

   public static long getFileSize(File file) {
      long size = 0L;
      // A directory is summed recursively over every descendant file. listFiles returns null for
      // an unreadable directory, which then adds 0.
      if (file.isDirectory()) {
         File[] files = file.listFiles();
         if (files != null) {
            for(File child : files) {
               if (child.isDirectory()) {
                  size += getFileSize(child);
               } else {
                  size += child.length();
               }
            }
         }
      } else {
         // For a plain file this is its length; File.length gives 0 for a path that does not
         // exist.
         size = file.length();
      }

      return size;
   }

   public static File uriToFile(String uri) throws UnsupportedEncodingException {
      if (uri.contains("file://")) {
         uri = uri.replace("file://", "");
         return new File(URLDecoder.decode(uri, "UTF-8"));
      } else {
         throw new IllegalArgumentException("Argument must be a valid file Uri");
      }
   }

   private static String lookupMimeType(String extension) {
      return (String)extensionMimeTypes.get(extension);
   }

   static {
      HashMap mimeTypes = new HashMap();
      extensionMimeTypes = mimeTypes;
      // Only the flv extension has a fallback entry.
      mimeTypes.put("flv", "video/x-flv");
   }
}
