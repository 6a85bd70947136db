package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * Reads an app action of the db component by reflection.
 */
public class AppActionAdapter extends BeanBaseAdapter {

	public AppActionAdapter(Object instance) {
		super(instance);
	}

	public String getPackageName() {
		return (String) methodInvokeForReturn(getMethod("getPackageName"));
	}

	public String getName() {
		return (String) methodInvokeForReturn(getMethod("getName"));
	}

	public int getVersionCode() {
		Object retVal = methodInvokeForReturn(getMethod("getVersionCode"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public int getAction() {
		Object retVal = methodInvokeForReturn(getMethod("getAction"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public long getActiveTime() {
		Object retVal = methodInvokeForReturn(getMethod("getActiveTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public long getActiveDate() {
		Object retVal = methodInvokeForReturn(getMethod("getActiveDate"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public boolean isSjkAction() {
		Object retVal = methodInvokeForReturn(getMethod("isSjkAction"));
		return (retVal != null) ? (Boolean) retVal : false;
	}
}
