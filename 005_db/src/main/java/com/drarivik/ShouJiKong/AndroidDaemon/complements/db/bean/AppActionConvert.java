package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Reads a host app action through reflection as an IAppAction.
 */
public class AppActionConvert extends BaseConvert implements IAppAction {

	public AppActionConvert(Object ins) {
		super(ins);
	}

	@Override
	public IAppAction clone() {
		AppActionBean copy = new AppActionBean();
		copy.setPackageName(getPackageName());
		copy.setName(getName());
		copy.setVersionCode(getVersionCode());
		copy.setAction(getAction());
		copy.setActiveTime(getActiveTime());
		copy.setActiveDate(getActiveDate());
		copy.setSjkAction(isSjkAction());
		return copy;
	}

	@Override
	public String getPackageName() {
		return (String) methodInvokeForReturn(getMethod("getPackageName"));
	}

	@Override
	public String getName() {
		return (String) methodInvokeForReturn(getMethod("getName"));
	}

	@Override
	public int getVersionCode() {
		Object ret = methodInvokeForReturn(getMethod("getVersionCode"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public int getAction() {
		Object ret = methodInvokeForReturn(getMethod("getAction"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public long getActiveTime() {
		Object ret = methodInvokeForReturn(getMethod("getActiveTime"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public long getActiveDate() {
		Object ret = methodInvokeForReturn(getMethod("getActiveDate"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public boolean isSjkAction() {
		Object ret = methodInvokeForReturn(getMethod("isSjkAction"));
		return ret != null ? (Boolean) ret : false;
	}
}
