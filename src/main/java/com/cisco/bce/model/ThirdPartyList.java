/*
 * Fixed list of third-party components for the notices screen, one ThirdParty per entry in the
 * order added. Each url points at a text file under the app's docs/licenses assets.
 */
package com.cisco.bce.model;

import java.util.ArrayList;

/**
 * The third-party components the app ships, each with its notice under the docs/licenses assets.
 */
public class ThirdPartyList extends ArrayList {

	private static final String NOTICES = "file:///android_asset/docs/licenses/";

	public ThirdPartyList() {
		add(new ThirdParty("Android Support Library v4", NOTICES + "android_support.txt"));
		add(new ThirdParty("Apache Commons Codec", NOTICES + "commons_codec.txt"));
		add(new ThirdParty("Apache Commons HttpClient", NOTICES + "commons_httpclient.txt"));
		add(new ThirdParty("Apache Commons Lang", NOTICES + "commons_lang.txt"));
		add(new ThirdParty("Apache log4j", NOTICES + "log4j.txt"));
		add(new ThirdParty("JavaMail", NOTICES + "javax_mail.txt"));
		add(new ThirdParty("JZlib", NOTICES + "jzlib.txt"));
	}
}
