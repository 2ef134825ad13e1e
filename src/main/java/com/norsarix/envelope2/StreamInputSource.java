/*
 * Gives a SAX parser a reader that decodes a byte stream or byte array with a named charset. It
 * records that charset as the source's encoding and keeps the raw stream so it can be closed
 * later.
 */
package com.norsarix.envelope2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class StreamInputSource extends InputSource {

  private static Logger logger = Logger.getLogger(StreamInputSource.class); 
    
	private InputStream stream = null;
	
	public StreamInputSource(InputStream s, String encoding) throws UnsupportedEncodingException {
		super(new InputStreamReader(s, encoding));
		setEncoding(encoding);
		stream = s;
	}
	
	public StreamInputSource(byte[] bytes, String encoding) throws UnsupportedEncodingException {
		this(new ByteArrayInputStream(bytes), encoding);
	}
	
  /**
   * Close errors are logged at warn level and not thrown.
   */
  public void onDocumentStart() {
    // Close the original InputStream
    try {
		if (stream != null)
			stream.close();
	} catch (IOException e) {
	  logger.warn("Unable to close input stream", e);
	}
  }

}
