package com.drarivik.export_jar.framework.server.http.help;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class CommonHolder {
	private static CommonHolder mInstance = null;
	public static boolean isGetRoot = false;
	private Application app = null;

	private CommonHolder(final Application ctx) {
		this.app = ctx;
	}

	public static CommonHolder getInstance() {
		if (mInstance == null)
			throw new RuntimeException("Not Initialized CommonHolder");
		return mInstance;
	}

	public static void initialize(final Application ctx) {
		if (mInstance == null) {
			synchronized (CommonHolder.class) {
				if (mInstance == null) {
					mInstance = new CommonHolder(ctx);
				}
			}
		}
	}

	public Context getContext() {
		return this.app;
	}
	
	public ContextWrapper getContextWrapper() {
		return this.app;
	}
}
