/*
 * Extends the activation framework's DataHandler only to change how getInputStream fails; both
 * constructors pass their arguments straight to the superclass.
 */
package com.cisco.bce.activation;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Data handler of the MIME parts: the activation framework's handler, with an input stream that
 * reports a read failure unchecked, as the parts that call it expect.
 */
public class AndroidDataHandler extends DataHandler {

	public AndroidDataHandler(DataSource source) {
		super(source);
	}

	public AndroidDataHandler(Object content, String mimeType) {
		super(content, mimeType);
	}

	@Override
	public InputStream getInputStream() {
		// An IOException comes back as an IllegalStateException with the IOException as its cause,
		// so callers need no throws clause.
		try {
			return super.getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
