/*
 * Maps each file manager mode to a listener class name and builds a new listener from it by
 * reflection. PICK names the file picker listener and SAVE the folder browse listener.
 * createInstance resolves the name, then calls the no-argument constructor. Any reflection failure
 * is reported as a message and yields null rather than an exception, so callers must check the
 * result for null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.ui.filemanager.FileManagerItemListener;
import com.cisco.bce.ui.filemanager.FilePickerItemListener;
import com.cisco.bce.ui.filemanager.FolderBrowseListener;

import org.apache.commons.lang.exception.ExceptionUtils;

public enum FileManagerMode {
	PICK(FilePickerItemListener.class.getName()), SAVE(
			FolderBrowseListener.class.getName());
	private String className;
	private FileManagerMode(String className) {
		this.className = className;
	}
	
	public FileManagerItemListener createInstance() {
		Class<? extends FileManagerItemListener> clazz = null;
		try {
			clazz = (Class<? extends FileManagerItemListener>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			ApplicationContext.getAppComponent().onMessage(
					FileManagerActivity.class.getName() + ".create: "
							+ ExceptionUtils.getFullStackTrace(e));
			clazz = null;
		}
		FileManagerItemListener instance = null;
		if (clazz != null) {
			try {
				// newInstance needs an accessible no-argument constructor. An abstract class gives
				// InstantiationException and a non-public constructor gives
				// IllegalAccessException; both are reported and leave instance null.
				instance = clazz.newInstance();
			} catch (InstantiationException e) {
				ApplicationContext.getAppComponent().onMessage(
						FileManagerActivity.class.getName() + ".create: "
								+ ExceptionUtils.getFullStackTrace(e));
			} catch (IllegalAccessException e) {
				ApplicationContext.getAppComponent().onMessage(
						FileManagerActivity.class.getName() + ".create: "
								+ ExceptionUtils.getFullStackTrace(e));
			}
		}

		return instance;
	}
}
