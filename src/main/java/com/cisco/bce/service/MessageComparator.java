/*
 * Orders recipient records by ascending last-modified date for sorting; both raw Comparator
 * arguments are cast to RecipientInfo, so any other element type throws ClassCastException.
 */
package com.cisco.bce.service;

import com.norsarix.keyserver.info.RecipientInfo;

import java.util.Comparator;

class MessageComparator implements Comparator {
	
	public int compareByTime(RecipientInfo first, RecipientInfo second)
	{
		return (first.getLastModifiedDate() == second.getLastModifiedDate()) ? 0 : (first.getLastModifiedDate() < second.getLastModifiedDate() ? -1 : 1);
	}
	
	@Override
	public int compare(Object object1, Object object2)
	{
		return compareByTime((RecipientInfo) object1, (RecipientInfo) object2);
	}
	
}
