/*
 * Abstract ResourcesService subclass for ServiceHost implementations; it creates a Handler bound
 * to the looper of the constructing thread.
 */
package com.cisco.bce.service;

import android.os.Handler;

/**
 * Base service class which extends {@link ResourcesService} and holds a {@link Handler}.
 */
public abstract class BaseService extends ResourcesService implements ServiceHost {

	private final Handler handler = new Handler();

	/**
	 * Instantiates a new base service.
	 */
	public BaseService() {
		super();
	}
    
}
