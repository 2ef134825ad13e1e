/*
 * Bundles the four settings EmailTemplate passes to init: template path, output MIME type,
 * application name and email encoding.
 */
package com.norsarix.templateengine.registry;

public class TemplateConfig {
	public String path;
	public String mimeType;
	public String appName;
	public String encoding;


	private TemplateConfig() {
	}


	public TemplateConfig(String path, String mimeType, String appName, String encoding) {
		this.path = path;
		this.mimeType = mimeType;
		this.appName = appName;
		this.encoding = encoding;
	}
}
