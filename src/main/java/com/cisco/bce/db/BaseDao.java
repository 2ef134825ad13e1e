/*
 * Shared base for the table DAOs. Subclasses supply the table name, the row-to-object parsing and
 * the ContentValues mapping, and this class builds the SQL and owns the cursor lifecycle. Lookups
 * and upserts match rows by "_id". Each write then walks a shared observer list, with every
 * observer method synchronized on the DAO instance. cursorToRows turns any result into String
 * arrays so that generic counts can be read without a typed parser.
 */
package com.cisco.bce.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.util.Base64;

import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.IdData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {

	/**
	 * Package-private so that subclasses in this package can query it directly.
	 */
	SQLiteDatabase database;
	/**
	 * Holds RecordWriter instances. It is only read or changed inside methods synchronized on this
	 * DAO.
	 */
	private List observers = new ArrayList();

	public abstract ContentValues toContentValues(IdData data);

	public BaseDao(SQLiteDatabase db) {
		database = db;
	}

	/**
	 * Builds "SELECT * FROM <table> WHERE _id=<id>" and returns the first parsed object, or null.
	 */
	public IdData find(IdData data, LabelSource values) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName(values));
		String query = builder.buildQuery(null, buildIdWhere(data), null, null, null, null, null);
		return queryFirst(query, values);
	}

	/**
	 * The cursor is closed in finally even if parseCursor throws. An empty or null parse result
	 * gives null.
	 */
	public IdData queryFirst(String sql, LabelSource table) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);

			List result = parseCursor(cursor, table);
			return result != null && !result.isEmpty() ? (IdData) result.get(0) : null;

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public abstract String getTableName(LabelSource values);

	public abstract List parseCursor(Cursor cursor, LabelSource values);

	/**
	 * With no orderBy the rows come newest id first ("_id DESC"). A column "name" with ascending
	 * true gives "ORDER BY name ASC".
	 */
	public List queryList(Filter filter, OrderBy orderBy, LabelSource values) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName(values));

		String sql = builder.buildQuery(null, null, null, null, null,
				orderBy != null ? orderBy.getColumn() + (orderBy.isAscending() ? " ASC" : " DESC") : "_id DESC", null);

		return rawQuery(sql, values);

	}

	/**
	 * The count is read as text from the first cell of the first row. A missing row, a null cell
	 * or text that Integer.parseInt rejects (including values above the int range) all give 0.
	 */
	public long count(Filter filter, LabelSource values) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName(values));

		List queryResult = rawRows(builder.buildQuery(new String[] { "COUNT(_id)" }, null, null, null, null, null, null));

		long result = 0;
		if (queryResult != null && !queryResult.isEmpty()) {
			String val = ((String[]) queryResult.get(0))[0];
			if (val == null) {
				result = 0;
			} else {
				int intval = 0;
				try {
					intval = Integer.parseInt(val);
				} catch (NumberFormatException e) {
					intval = 0;
				}
				result = intval;
			}
		}
		return result;

	}

	public void update(IdData data, LabelSource values) {
		updateRow(data.getId(), data, values);
	}

	public void updateRow(long id, IdData data, LabelSource values) {
		database.update(getTableName(values), toContentValues(data), "_id=?", new String[] { String.valueOf(id) });
		notifyUpdated(data);
	}

	public synchronized void addObserver(RecordWriter observer) {
		observers.add(observer);
	}

	/**
	 * Synchronized, so two saves on this DAO cannot both see "not found" and insert the same id
	 * twice. On insert the id becomes the value SQLiteDatabase.insert returns, which is -1 on
	 * failure.
	 */
	public synchronized IdData save(IdData data, LabelSource values) {
		IdData existingData = find(data, values);
		if (existingData != null) {
			updateRow(existingData.getId(), data, values);
			data.setId(existingData.getId());
			notifyUpdated(data);
		} else {
			data.setId(database.insert(getTableName(values), null, toContentValues(data)));
			notifyInserted(data);
		}
		return data;
	}

	@SuppressLint("NewApi")
	public List cursorToRows(Cursor cursor) {
		List result = new ArrayList();
		while (cursor.moveToNext()) {
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Starting at null means a cell that no getter can read stays null.
				row[i] = null;
				// testing each method for prior versions
				if (Build.VERSION.SDK_INT >= 11) {
					// optimized and precise
					final int type = cursor.getType(i);
					if (type == Cursor.FIELD_TYPE_STRING) {
						row[i] = cursor.getString(i);
					} else if (type == Cursor.FIELD_TYPE_FLOAT) {
						row[i] = String.valueOf(cursor.getDouble(i));
					} else if (type == Cursor.FIELD_TYPE_INTEGER) {
						row[i] = String.valueOf(cursor.getLong(i));
					} else if (type == Cursor.FIELD_TYPE_BLOB) {
						row[i] = Base64.encodeToString(cursor.getBlob(i), Base64.DEFAULT);
					} else {
						row[i] = null;
					}
				} else {
					// slow and loose
					boolean exc = true;
					try {
						row[i] = cursor.getString(i);
						exc = false;
					} catch (SQLiteException e) {
						exc = true;
					}
					if (exc) {
						exc = true;
						try {
							row[i] = String.valueOf(cursor.getDouble(i));
							exc = false;
						} catch (SQLiteException e) {
							exc = true;
						}
					}
					if (exc) {
						exc = true;
						try {
							row[i] = String.valueOf(cursor.getLong(i));
							exc = false;
						} catch (SQLiteException e) {
							exc = true;
						}
					}
					if (exc) {
						try {
							row[i] = Base64.encodeToString(cursor.getBlob(i), Base64.DEFAULT);
							exc = false;
						} catch (SQLiteException e) {
							row[i] = null;
						}
					}
				}
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * The cursor is fully copied into arrays before the finally block closes it, so the returned
	 * rows stay usable.
	 */
	public List rawRows(String sql) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			return cursorToRows(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * parseCursor has to finish reading before the return, because the cursor is closed right
	 * after it.
	 */
	public List rawQuery(String sql, LabelSource values) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			return parseCursor(cursor, values);
		} finally {
			if (cursor != null) { // check if not null
				cursor.close();
			}
		}
	}

	public synchronized void notifyInserted(IdData data) {
		for (Object o : observers) {
			RecordWriter writer = (RecordWriter) o;
			writer.delete(data);
		}
	}

	public synchronized void notifyDeleted(IdData data) {
		for (Object o : observers) {
			RecordWriter writer = (RecordWriter) o;
			writer.update(data);
		}
	}

	public synchronized void notifyUpdated(IdData data) {
		for (Object o : observers) {
			RecordWriter writer = (RecordWriter) o;
			writer.insert(data);
		}
	}

	/**
	 * For id 42 this yields "_id=42". The number is inlined, not bound as a parameter.
	 */
	public String buildIdWhere(IdData data) {
		return "_id=" + data.getId();
	}

}
