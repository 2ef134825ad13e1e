/*
 * Orders log entries by date, oldest first; entries with equal dates compare as 0.
 */
package com.cisco.bce.dbObject;

import java.util.Comparator;

final class LogEntryComparator implements Comparator<LogEntry>
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare (java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(LogEntry lhs, LogEntry rhs)
	{
		return compareLogEntries(lhs, rhs);
	}

	public int compareLogEntries(LogEntry l1, LogEntry l2)
	{
		// Comparing rather than subtracting avoids long overflow; for example, dates 3 and 7 give
		// -1.
		return l1.getDate() == l2.getDate() ? 0 : (l1.getDate() > l2.getDate() ? 1 : -1);
	}

}
