/*
 * Reads cursor columns by name instead of by index. Two variants turn an IllegalStateException
 * from the read into 0 or null.
 */
package com.cisco.bce.db;

import android.database.Cursor;

public class CursorReader {

	private Cursor cursor;

	public CursorReader(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * getColumnIndex returns -1 for an unknown name, and that index is passed straight to the
	 * cursor.
	 */
	public int getInt(String name) {
		int index = cursor.getColumnIndex(name);
		return cursor.getInt(index);

	}

	public long getLong(String name) {
		int index = cursor.getColumnIndex(name);
		return cursor.getLong(index);
	}

	public String getString(String name) {
		int index = cursor.getColumnIndex(name);
		return cursor.getString(index);
	}

	/**
	 * Returns 0 only when the read throws IllegalStateException; any other exception still
	 * propagates.
	 */
	public long getLongOrDefault(String name) {
		int index = cursor.getColumnIndex(name);
		long result = 0;
		try {
			result = cursor.getLong(index);
		} catch (IllegalStateException e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns null only when the read throws IllegalStateException.
	 */
	public String getStringOrNull(String name) {
		int index = cursor.getColumnIndex(name);
		String result = null;
		try {
			result = cursor.getString(index);
		} catch (IllegalStateException e) {
			result = null;
		}
		return result;
	}

}
