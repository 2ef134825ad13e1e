/*
 * Adapts a MailcapCommandMap to the AndroidCommandMap type. Command lookups go straight to the
 * mailcap map, while content handlers are wrapped so their flavors are exchanged as MimeTypeHolder
 * values instead of AWT data flavors.
 */
package com.cisco.bce.activation;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.CommandInfo;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;

import com.cisco.bce.mime.MimeTypeException;
import com.cisco.bce.mime.MimeTypeHolder;

/**
 * Default command map: the activation framework's mailcap map, its content handlers seen through
 * AndroidDataContentHandler.
 */
public class AndroidMailcapCommandMap extends AndroidCommandMap {
	/**
	 * One mailcap map per instance, built by its no-argument constructor and used for every
	 * lookup.
	 */
	private final MailcapCommandMap map = new MailcapCommandMap();

	@Override
	public AndroidDataContentHandler createDataContentHandler(String mimeType) {
		final DataContentHandler handler = map.createDataContentHandler(mimeType);
		// A type with no mailcap entry gives null, not an empty handler.
		if (handler == null) return null;
		return new AndroidDataContentHandler() {
			public MimeTypeHolder[] getTransferDataFlavors() {
				java.awt.datatransfer.DataFlavor[] flavors = handler.getTransferDataFlavors();
				MimeTypeHolder[] result = new MimeTypeHolder[flavors.length];
				// Each flavor becomes a holder of its MIME type and presentable name, kept in the
				// same order.
				for (int i = 0; i < flavors.length; i++)
					result[i] = new MimeTypeHolder(flavors[i].getMimeType(), flavors[i].getHumanPresentableName());
				return result;
			}

			public Object getTransferData(MimeTypeHolder df, DataSource ds) throws MimeTypeException, IOException {
				try {
					// Only the holder's MIME type is carried back, and the flavor gets no
					// presentable name. An unsupported flavor is reported as a MimeTypeException
					// naming the holder.
					return handler.getTransferData(new ActivationDataFlavor(df.getMimeType(), null), ds);
				} catch (java.awt.datatransfer.UnsupportedFlavorException e) {
					throw new MimeTypeException(df);
				}
			}

			public Object getContent(DataSource ds) throws IOException {
				return handler.getContent(ds);
			}

			public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
				handler.writeTo(obj, mimeType, os);
			}
		};
	}

	@Override
	public CommandInfo[] getPreferredCommands(String mimeType) {
		return map.getPreferredCommands(mimeType);
	}

	@Override
	public CommandInfo[] getAllCommands(String mimeType) {
		return map.getAllCommands(mimeType);
	}

	@Override
	public CommandInfo getCommand(String mimeType, String cmdName) {
		return map.getCommand(mimeType, cmdName);
	}
}
