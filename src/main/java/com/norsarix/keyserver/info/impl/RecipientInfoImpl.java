/*
 * Wraps one recipient's parameter map so that MessageInfoBase's typed getters read their fields
 * from it.
 */
package com.norsarix.keyserver.info.impl;

import com.norsarix.keyserver.info.MessageInfoBase;

import java.util.Map;

public class RecipientInfoImpl extends MessageInfoBase
{
	private Map map = null;
	public RecipientInfoImpl(Map map)
	{
		this.map = map;
	}
	@Override
	public Map getParameters()
	{
		return this.map;
	}
}
