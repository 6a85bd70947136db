package com.drarivik.common;

import android.app.Application;
import android.content.Context;

public class CommonHolder {
	private static CommonHolder instance = null;
	private Application application = null;

	public static boolean enabled = false;
	
	/**
	 * Throws until init has run, so the Application must call init before anything asks for the
	 * instance.
	 */
	public static CommonHolder getInstance() {
		if (instance == null) {
			throw new RuntimeException("Not Initialized CommonHolder");
		}
		return instance;
	}
	
	public static void init(Application application) {
		// Only the first call creates the holder; later calls, even with a different Application,
		// change nothing.
		if (instance == null) {
			synchronized (CommonHolder.class) {
				if (instance == null) {
					instance = new CommonHolder(application);
				}
			}
		}
	}
	
	private CommonHolder(Application application) {
		this.application = application;
	}
	
	public final Context getContext() {
		return application;
	}
}
