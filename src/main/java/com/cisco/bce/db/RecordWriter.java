/*
 * Untyped insert, update and delete of a record; AccountDaoAdapter casts the argument to Account.
 */
package com.cisco.bce.db;

public interface RecordWriter {
	public void insert(Object c);

	public void update(Object c);

	public void delete(Object c);
}
