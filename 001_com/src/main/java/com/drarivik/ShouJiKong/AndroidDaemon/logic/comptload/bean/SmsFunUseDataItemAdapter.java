package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * Reads an SMS function use item of the db component by reflection.
 */
public class SmsFunUseDataItemAdapter extends BeanBaseAdapter {

	public SmsFunUseDataItemAdapter(Object instance) {
		super(instance);
	}

	public int getmFunType() {
		Object retVal = methodInvokeForReturn(getMethod("getmFunType"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public int getmUseNum() {
		Object retVal = methodInvokeForReturn(getMethod("getmUseNum"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public long getmTime() {
		Object retVal = methodInvokeForReturn(getMethod("getmTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}
}
