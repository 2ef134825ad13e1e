/*
 * Holds a template's name, values, type and description, and fetches the template itself by name
 * from its owning LocalizedTextSource. getTemplate asks for the text form, getFallbackTemplate the
 * HTML form; the values array is returned as stored.
 */
package com.norsarix.envelope;

import com.norsarix.templateengine.compile.Template;

public class TemplateRef
	{
	private String name;
	private String[] values;
	private String type;
	private LocalizedTextSource owner;
	private String description;
	public TemplateRef(String name, String[] values, String type,
		String description, LocalizedTextSource owner)
		{
		this.name = name;
		this.values = values;
		this.type = type;
		this.owner = owner;
		this.description = description;
		}
	public String getName()
		{
		return name;
		}
	public String[] getValues()
		{
		return values;
		}
	public String getType()
		{
		return type;
		}
	public String getDescription()
		{
		return description;
		}
	public Template getTemplate()
		{
		return owner.getText(name);
		}
	public Template getFallbackTemplate()
		{
		return owner.getHtmlText(name);
		}
	}
