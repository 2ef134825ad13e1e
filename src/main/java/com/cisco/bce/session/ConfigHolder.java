/*
 * Keeps a single shared instance, created when the class loads, holding an int flag that starts at
 * 2 and a SessionListener, both settable.
 */
package com.cisco.bce.session;

public class ConfigHolder {
	
	private SessionListener listener = null;
	private int flag= 2;
	private ConfigHolder(){}

	private static final ConfigHolder INSTANCE = new ConfigHolder();
	public static ConfigHolder getInstance(){
		return INSTANCE;
	}
	public void setFlag(int f) {
		flag = f;
	}
	
	public void setListener(SessionListener l){
		listener =  l;
	}
}
