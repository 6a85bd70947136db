package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;

/**
 * Forwards every accessor by reflection to the wrapped instance. Methods are looked up by name
 * with boxed parameter types (Integer, Long), so the wrapped object must expose matching names and
 * signatures.
 */
public class ScreenUnlockDataConvert extends BeanBaseAdapter implements IScreenUnlockData {
	
	private IScreenUnlockData convertedBean = null;

	public ScreenUnlockDataConvert(Object instance) {
		super(instance);
	}
	
	@Override
	public void setUnlockCount(int nUnlockCount) {
		methodInvokeForVoid(getMethod("setUnlockCount", Integer.class), nUnlockCount);
	}

	@Override
	public int getUnlockCount() {
		Object ret = methodInvokeForReturn(getMethod("getUnlockCount"));
		// A null reflective result reads as 0, so "unset" and a stored 0 look the same to callers.
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public void setUnlockDuration(int nUnlockDuration) {
		methodInvokeForVoid(getMethod("setUnlockDuration", Integer.class), nUnlockDuration);
	}

	@Override
	public int getUnlockDuration() {
		Object ret = methodInvokeForReturn(getMethod("getUnlockDuration"));
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public void setUnlockDate(long lUnlockDate) {
		methodInvokeForVoid(getMethod("setUnlockDate", Long.class), lUnlockDate);
	}

	@Override
	public long getUnlockDate() {
		Object ret = methodInvokeForReturn(getMethod("getUnlockDate"));
		return ret != null ? (Long)ret : 0;
	}

	@Override
	public void setUnlockHour(int nUnlockHour) {
		methodInvokeForVoid(getMethod("setUnlockHour", Integer.class), nUnlockHour);
	}

	@Override
	public int getUnlockHour() {
		Object ret = methodInvokeForReturn(getMethod("getUnlockHour"));
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public void setIsReport(int nIsReport) {
		methodInvokeForVoid(getMethod("setIsReport", Integer.class), nIsReport);
	}

	@Override
	public int getIsReport() {
		Object ret = methodInvokeForReturn(getMethod("getIsReport"));
		return ret != null ? (Integer)ret : 0;
	}
	
	@Override
	public void setSjkRunDuration(int nDuration) {
		methodInvokeForVoid(getMethod("setSjkRunDuration", Integer.class), nDuration);
	}

	@Override
	public int getSjkRunDuration() {
		Object ret = methodInvokeForReturn(getMethod("getSjkRunDuration"));
		return ret != null ? (Integer)ret : 0;
	}

	@Override
	public IScreenUnlockData clone() {
		
		// The snapshot is built only on the first call and then cached. Later calls return that
		// same object, even if setters on this wrapper have changed the underlying values since.
		if(convertedBean == null){
			convertedBean = new ScreenUnlockData();
			
			convertedBean.setUnlockCount(getUnlockCount());
			convertedBean.setUnlockDuration(getUnlockDuration());
			convertedBean.setUnlockHour(getUnlockHour());
			convertedBean.setUnlockDate(getUnlockDate());
			convertedBean.setIsReport(getIsReport());
			convertedBean.setSjkRunDuration(getSjkRunDuration());
		}
		
		return convertedBean;
	}
	
	

}
