package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base of the plug-in's converters: wraps an object of the host's class loader and calls its
 * public methods by name through reflection.
 */
public abstract class BaseConvert {
	private static final String TAG = "BaseConvert";

	protected Object instance;

	protected BaseConvert(Object ins) {
		instance = ins;
	}

	public Object getInstance() {
		return instance;
	}

	protected Method getMethod(String name, Class<?>... types) {
		if (instance == null) {
			return null;
		}
		try {
			return instance.getClass().getMethod(name, types);
		} catch (Exception e) {
			Log.e(TAG, "" + e);
			return null;
		}
	}

	protected Object methodInvokeForReturn(Method m, Object... args) {
		if (m == null || instance == null) {
			return null;
		}
		try {
			return m.invoke(instance, args);
		} catch (Exception e) {
			Log.e(TAG, "" + e);
			return null;
		}
	}

	protected void methodInvokeForVoid(Method m, Object arg) {
		if (m == null || instance == null) {
			return;
		}
		try {
			m.invoke(instance, arg);
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		}
	}
}
