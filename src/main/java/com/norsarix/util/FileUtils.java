package com.norsarix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * File and stream helper routines.
 */
public class FileUtils {

  private static Logger log = Logger.getLogger(FileUtils.class);

  /**
   * Reads input stream into given byte array starting from 0 index.
   */
  private static int readFully(InputStream in, byte[] b) throws IOException {
    int pos = 0;

    while (pos < b.length) {
      int num = in.read(b, pos, b.length - pos);
      // A negative count means end of stream. The returned count is below b.length only when the
      // stream ended early.
      if (num < 0) break; // done
      pos += num;
    }

    return pos;
  }

  /*
   * Closes an output stream, returning the exception instead of throwing it.
   *
   * @param output The OutputStream to close. (May be null.)
   */
  public static Exception closeQuietly(OutputStream output) {
    Exception ex = null;
    try {
      if (output != null) {
        output.close();
      }
    } catch (IOException e) {
      ex = e;
    }
    return ex;
  }

  /**
   * Reads the contents of a file into a string using a given character encoding.
   * @param file the file to read
   * @param encoding the character encoding to use
   * @return the contents of the file as a string
   * @throws IOException If an I/O error occurs
   */
  public static String readFileToStringWithEncoding( File file, String encoding ) throws IOException {
    InputStream is = null;

    try {
      is = new FileInputStream( file );
      return readStreamToStringWithEncoding( is, encoding );
    } finally {
      // Closing in finally releases the file handle even when decoding fails.
      if( is != null ) is.close();
    }
  }

  /**
   * Reads the contents of a stream into a string using a given character encoding.
   * @param stream the stream to read
   * @param encoding the character encoding to use
   * @return the contents of the stream as a string
   * @throws IOException If an I/O error occurs
   */
  public static String readStreamToStringWithEncoding( InputStream stream, String encoding ) throws IOException  {
    Reader input = null;
    // A null encoding uses the platform default charset.
    if (encoding == null) {
      input = new InputStreamReader(stream);
    } else {
      input = new InputStreamReader(stream, encoding);
    }
    return readFromReader(input);
  }

  /**
   * Read whatever the given reader has to offer.
   * @param input The reader to read.
   * @return The contents of the stream, as a String.
   */
  public static String readFromReader( Reader input ) throws IOException  {
    StringBuffer thStr = new StringBuffer();
    char[] chars = new char[16384];
    int num;
    // Stops on a count of zero as well as -1, so a reader that returns zero chars ends the read
    // early.
    while( ( num = input.read(chars, 0, chars.length)) > 0 ) {
      thStr.append( chars, 0, num );
    }
    return thStr.toString();
  }

  /**
   * Remove funny characters from filenames.
   */
  public static String sanitizeFileName( String fileName ) {

    // The name is header-decoded first, so encoded words are turned into plain text before they
    // are filtered.
    fileName = MailUtil.decodeHeader( fileName );

    char[] chars = fileName.toCharArray();
    int len = chars.length;

    for( int c=0; c<len; c++ ) {
      // Control characters, anything above 255 and characters that paths or URLs treat specially
      // become underscores. The length never changes, so the result can be an empty string or all
      // underscores.
      if( chars[c] < (char)32 || chars[c] > (char)255 || "\\/:*?<>\"|#%".indexOf( chars[c] )!=-1 ) {
        chars[c] = '_';
      }
    }

    return new String( chars );
  }

  /**
   * Delete the given directory's contents, then the directory itself if the removeDirectory parameter
   * is set to true.
   * @param path The directory to erase.
   * @param removeDirectory Also remove the directory, not just its contents.
   */
  public static void deleteDirectory( File path, boolean removeDirectory ) {
    try {
      // listFiles returns null when the path is not a directory or cannot be read. Then the method
      // returns, but the finally block still removes the path if asked.
      File[] files = path.listFiles();
      if( files == null ) {
        return;
      }
      for( int l=0; l<files.length; l++ ) {
        if( files[l].isDirectory() ) {
          deleteDirectory( files[l], true );
        } else {
          // Failed deletes are ignored, so a later directory delete can fail silently too.
          files[l].delete();
        }
      }
    } catch( SecurityException e) {
      try {
        log.error("Security Exception while getting the list of files in \"" + path.getCanonicalPath() + "\".");
      } catch( IOException f ) {
        // swallow exception
      }
      // The path is still deleted in the finally block before this exception reaches the caller.
      throw e;
    } finally {
      // Runs on every path out, including early return and exception, so a plain file passed with
      // true is deleted as well.
      if( removeDirectory ) {
        path.delete();
      }
    }
  }

  /**
   * Copy one stream to another. Uses an 8k buffer to minimise JVM calls.
   */
  public static void copy( InputStream input, OutputStream output ) throws IOException {
    byte[] buffer = new byte[ 8192 ];
    int count = 0;
    // Null streams do nothing, with no error.
    if(input == null || output == null) return;
    while( ( count = input.read( buffer, 0, buffer.length ) ) != -1 ) {
      output.write( buffer, 0, count );
    }
  }

  /**
   * Copies one file to another file.
   * Files must not be the same. Uses the input stream copy method above.
   * Returns false if either file is null or a stream could not be closed.
   */
  public static boolean copyFile( File inputFile, File outputFile ) throws IOException {

    if( inputFile == null || outputFile == null ) {
      return false;
    }
    // mkdirs creates the output path itself as a directory, so its parents exist. The delete then
    // removes that empty directory, or an old file at that path, before writing.
    outputFile.mkdirs();
    outputFile.delete();

    FileInputStream input = null;
    FileOutputStream output = null;

    try {
      input = new FileInputStream( inputFile );
      output = new FileOutputStream( outputFile );
      copy( input, output );
    } catch( Throwable t ) {
      closeInputQuietly( input );
      closeQuietly( output );
      // Both streams are closed before the failure is rethrown. Errors from closing are dropped
      // here.
      throw t;
    }

    Exception inputException = closeInputQuietly( input );
    Exception outputException = closeQuietly( output );

    // The copy has finished, but a failed close still gives false, because buffered data may not
    // have been written.
    if( inputException != null || outputException != null ) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Get the bytes from a file.
   * @param file The file to read the bytes from.
   * @return The bytes from the specified file.
   * @throws IOException If an I/O error occurs.
   */
  public static byte[] readFileToByteArray( File file ) throws IOException {
    long length = file.length();

    // The length is checked so the int cast in the next call cannot overflow.
    if (length > Integer.MAX_VALUE) {
      throw new IOException("File is too large to read");
    }

    return readFirstBytes( file, (int)length );
  }

  /**
   * Get the first given number of bytes from a file.
   * @param file The file to read the bytes from.
   * @return The bytes from the specified file.
   * @throws IOException If an I/O error occurs.
   */
  public static byte[] readFirstBytes( File file, int bytes ) throws IOException {

    InputStream is = null;

    byte[] rawbytes;

    try {
      is = new FileInputStream( file );

      long length = file.length();
      if( length > bytes ) {
        // When the file is longer than requested, only the first bytes of the file are read.
        log.debug( "Bytes not read: " + ( length - (long)bytes ) );
        length = bytes;
      }

      // Create the byte array to hold the data
      rawbytes = new byte[(int)length];

      // A file that shrinks between the length check and the read comes up short here and fails
      // instead of returning a partly zero array.
      if( readFully( is, rawbytes ) != rawbytes.length ) {
        throw new IOException("Could not completely read file "+file.getName());
      }
    } finally {
      if (is != null) is.close();
    }

    return rawbytes;
  }

  /**
   * Get the bytes from an InputStream.
   * @param input The input stream to read from.
   * @return The bytes from the specified stream.
   * @throws IOException If an I/O error occurs.
   */
  public static byte[] readBytes( InputStream input ) throws IOException  {
    return readBytesUpTo( input, 0 );
  }

  /**
   * Get a maximum of the given number of bytes from an InputStream.
   * @param input The input stream to read from.
   * @param bytes The maximum number of bytes to read.  Zero means read 'em all.
   * @return The bytes from the specified stream.
   * @throws IOException If an I/O error occurs.
   */
  public static byte[] readBytesUpTo( InputStream input, int bytes ) throws IOException  {

    byte[] rawbytes;
    boolean debug = log.isDebugEnabled();
    if( debug ) {
      log.debug( "Getting " +
        ( bytes > 0 ? 
          ( "up to " + bytes + " byte" + (bytes == 1 ? "" : "s" ) ) : 
          "all bytes"
        ) + " from \"" + input + "\"");
    }

    // Zero or a negative value means read to the end of the stream.
    if( bytes <= 0 ) {

      // Since I do not know the length ahead of time,
      // I cannot preallocate a byte array, so do it this way!
      if( debug ) {
        log.debug( "Don't know length, getting bytes the hard way" );
      }

      List list = new ArrayList();

      int len = 0;
      int total = 0;
      byte[] buf;
      do {
        buf = new byte[65536];
        len = readFully( input, buf );
        list.add( buf );
        total += len;
      } while( len >= buf.length );

      if( debug ) {
        log.debug("Read "+total+" bytes in "+list.size()+" chunks");
      }

      // I have the raw bytes.  Now copy 'em into a buffer that is the right size.
      rawbytes = new byte[total];
      int sl = 0;
      // The loop copies every chunk but the last one whole, because only the last can be partly
      // filled.
      int il = list.size()-1;
      for( int i=0; i<il; i++ ) {
        byte[] source = (byte[])list.get(i);
        System.arraycopy( source, 0, rawbytes, sl, source.length );
        sl += source.length;
      }
      byte[] lastBytes = (byte[])list.get(il);
      // Only total minus the bytes already copied comes from the last chunk; for 70000 bytes that
      // is 70000-65536 = 4464 bytes of the second buffer.
      System.arraycopy( lastBytes, 0, rawbytes, sl, total-sl );

    } else {
      if( debug ) {
        log.debug( "Know length, reading them all at once" );
      }

      // The # of bytes is known. Create the byte array to hold the data
      rawbytes = new byte[bytes];

      int read = readFully( input, rawbytes );
      // At end of stream the array is trimmed to the bytes actually read, so callers can use its
      // length.
      if( read < bytes ) {
        if( debug ) {
          log.debug("Read "+read + " byte" + (read==1?"":"s") + ", expected " +bytes+", re-allocating array" );
        }
        byte[] temp = new byte[read];
        System.arraycopy( rawbytes, 0, temp, 0, temp.length );
        rawbytes = temp;
      }
      if( debug ) {
        log.debug("Read "+rawbytes.length+" bytes");
      }
    }

    return rawbytes;
  }

  /**
   * Get the bytes from a URL.
   * @param url The URL to read from.
   * @return The bytes from the specified URL.
   * @throws IOException If an I/O error occurs.
   */
  public static byte[] readUrlBytes( URL url ) throws IOException {
    if( log.isDebugEnabled() ) {
      log.debug( "Getting bytes from \"" + url + "\"");
    }

    InputStream is = null;

    try {
      is = url.openStream();
      return readBytes( is );
    } finally {
      if (is != null) is.close();
    }
  }

  /**
   * Reads the contents of a file into a string.
   * @param file the file to read
   * @return the contents of the file as a string
   * @throws IOException If an I/O error occurs
   */
  public static String readFileToString( File file ) throws IOException  {
    InputStream in = null;

    try {
      in = new FileInputStream( file );
      return readStreamToString( in );
    } finally {
      if( in != null ) in.close();
    }
  }

  /**
   * Reads the contents of a stream into a string.
   * @param stream the stream to read
   * @return the contents of the stream as a string
   * @throws IOException If an I/O error occurs
   */
  public static String readStreamToString( InputStream stream ) throws IOException  {
    // Always decodes with the platform default charset.
    return readFromReader(
            new InputStreamReader( stream )
      );
  }

  /**
   * Return the contents of the given URL as bytes.
   * @param url The URL to fetch, as a String.
   * @return The contents of the URL, as a byte array.
   * @throws IOException Problems accessing the URL or its contents.
   */
  public static byte[] readUrl( String url ) throws IOException {
    return readUrlBytes( new URL( url ) );
  }

  /**
   * Closes a stream without swallowing the exception.
   * @param input The InputStream to close. (May be null.)
   */
  public static Exception closeInputQuietly( InputStream input ) {
    Exception ex = null;
    try {
      if( input != null ) {
        input.close();
      }
    } catch( IOException e ) {
      ex = e;
    }
    return ex;
  }

  public static String readFileByPath( String path ) throws IOException {
    return readFileToString( new File( path ) );
  }
}
