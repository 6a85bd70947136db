package com.cmcm.sdk.core.common;

import android.content.Context;

/**
 * Stand-in for the CM SDK's holder of the application context.
 */
public final class AppContextHolder {
	private static final AppContextHolder INSTANCE = new AppContextHolder();
	private Context context;

	public static AppContextHolder getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
