/*
 * Sorts recipient details by email with String.compareTo, which is case-sensitive, so "B@x" sorts
 * before "a@x"; a null email throws NullPointerException.
 */
package com.cisco.bce.dbObject;

import java.util.Comparator;

public class RecipientDetailsComparator implements Comparator<RecipientDetails>
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare (java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(RecipientDetails lhs, RecipientDetails rhs)
	{
		return compareByEmail(lhs, rhs);
	}

	public int compareByEmail(RecipientDetails l1, RecipientDetails l2)
	{
		return l1.getRecipientEmail().compareTo(l2.getRecipientEmail());
	}
}
