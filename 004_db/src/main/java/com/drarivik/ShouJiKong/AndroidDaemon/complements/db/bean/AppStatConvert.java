/*
 * Presents an object of unknown type as an IAppStat by forwarding each getter and setter, by
 * method name, through helpers inherited from BaseConvert; the wrapped object is handed to the
 * superclass constructor. Getters turn a null result into null for strings and 0 for numbers.
 * clone reads every property once through these getters into a new AppStat and caches it, so later
 * clone calls return that same snapshot even after the wrapped object changes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * AppStat外层类型转换
 */
public class AppStatConvert extends BaseConvert implements IAppStat {

	@SuppressWarnings("unused")
	private static final String TAG = "AppStatAdapter";

	/**
	 * Holds the AppStat built by the first clone call; null until then.
	 */
	private IAppStat convertedBean = null;

	public AppStatConvert(Object selfInstance) {
		super(selfInstance);
	}

	@Override
	public String getPackageName() {
		String result = null;
		// The cast assumes the wrapped getPackageName returns a String; any other non-null type
		// throws ClassCastException.
		Object obj = methodInvokeForReturn(getMethod("getPackageName"));
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	@Override
	public void setPackageName(String packageName) {
		// String.class is passed as the parameter type, so the wrapped class needs a
		// setPackageName taking a String.
		methodInvokeForVoid(getMethod("setPackageName", String.class), packageName);
	}

	@Override
	public int getRunTimes() {
		int result = 0;
		Object obj = methodInvokeForReturn(getMethod("getRunTimes"));
		if (obj != null) {
			// Unboxing through Integer requires an int or Integer result; a Long would throw
			// ClassCastException, unlike GameBoxBeanConvert, which checks with instanceof.
			result = (Integer) obj;
		}
		return result;
	}

	@Override
	public void setRunTimes(int runTimes) {
		// The primitive int.class is passed as the parameter type, so it matches a setRunTimes
		// declared with an int parameter.
		methodInvokeForVoid(getMethod("setRunTimes", int.class), runTimes);
	}

	@Override
	public long getTotalTime() {
		long result = 0;
		Object obj = methodInvokeForReturn(getMethod("getTotalTime"));
		// A null result leaves 0, so a missing value and a real 0 look the same to callers.
		if (obj != null) {
			result = (Long) obj;
		}
		return result;
	}

	@Override
	public void setTotalTime(long totalTime) {
		methodInvokeForVoid(getMethod("setTotalTime", long.class), totalTime);
	}

	@Override
	public long getRunDate() {
		long result = 0;
		Object obj = methodInvokeForReturn(getMethod("getRunDate"));
		if (obj != null) {
			result = (Long) obj;
		}
		return result;
	}

	@Override
	public void setRunDate(long runDate) {
		methodInvokeForVoid(getMethod("setRunDate", long.class), runDate);
	}

	@Override
	public String getName() {
		String result = null;
		Object obj = methodInvokeForReturn(getMethod("getName"));
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	@Override
	public void setName(String name) {
		methodInvokeForVoid(getMethod("setName", String.class), name);
	}

	@Override
	public long getBeginTime() {
		long result = 0;
		Object obj = methodInvokeForReturn(getMethod("getBeginTime"));
		if (obj != null) {
			result = (Long) obj;
		}
		return result;
	}

	@Override
	public void setBeginTime(long beginTime) {
		methodInvokeForVoid(getMethod("setBeginTime", long.class), beginTime);
	}

	@Override
	public long getRunOneTime() {
		long result = 0;
		Object obj = methodInvokeForReturn(getMethod("getRunOneTime"));
		if (obj != null) {
			result = (Long) obj;
		}
		return result;
	}

	@Override
	public void setRunOneTime(long runOneTime) {
		methodInvokeForVoid(getMethod("setRunOneTime", long.class), runOneTime);
	}

	@Override
	public String getVerCode() {
		String result = null;
		Object obj = methodInvokeForReturn(getMethod("getVerCode"));
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	@Override
	public void setVerCode(String verCode) {
		methodInvokeForVoid(getMethod("setVerCode", String.class), verCode);
	}

	@Override
	public long getFirstTime() {
		long result = 0;
		Object obj = methodInvokeForReturn(getMethod("getFirstTime"));
		if (obj != null) {
			result = (Long) obj;
		}
		return result;
	}

	@Override
	public void setFirstTime(long firstTime) {
		methodInvokeForVoid(getMethod("setFirstTime", long.class), firstTime);
	}

	@Override
	public IAppStat clone() {
		// Built only on the first call: if the wrapped object's totalTime later changes from 10 to
		// 20, every clone still reports 10.
		if (convertedBean == null) {
			convertedBean = new AppStat();
			convertedBean.setPackageName(getPackageName());
			convertedBean.setRunTimes(getRunTimes());
			convertedBean.setTotalTime(getTotalTime());
			convertedBean.setRunDate(getRunDate());
			convertedBean.setName(getName());
			convertedBean.setBeginTime(getBeginTime());
			convertedBean.setRunOneTime(getRunOneTime());
			convertedBean.setVerCode(getVerCode());
			convertedBean.setFirstTime(getFirstTime());
		}

		return convertedBean;
	}

}
