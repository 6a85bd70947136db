/*
 * Adapts an arbitrary object to IGameBoxBean by forwarding each accessor by name through
 * BaseConvert's helpers. Getters check the result's type with instanceof, so a missing value or
 * one of another type becomes null or 0 instead of throwing. clone copies the four values into a
 * GameBoxBean once and returns that cached copy on every later call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class GameBoxBeanConvert extends BaseConvert implements IGameBoxBean {

	/**
	 * Snapshot from the first clone call, reused afterwards.
	 */
	private IGameBoxBean convertedBean = null;
	
	public GameBoxBeanConvert(Object selfInstance) {
		super(selfInstance);
	}

	@Override
	public void setPkname(String PKname) {
		methodInvokeForVoid(getMethod("setPkname", String.class), PKname);
	}

	@Override
	public String getPkname() {
		Object obj = methodInvokeForReturn(getMethod("getPkname"));
		String name = null;
		if (obj instanceof String) {
			name = (String) obj;
		}
		return name;
	}

	@Override
	public void setType(int type) {
		methodInvokeForVoid(getMethod("setType", int.class), type);
	}

	@Override
	public int getType() {
		Object obj = methodInvokeForReturn(getMethod("getType"));
		// The fallback is 0, not GameBoxBean's default of -1; a wrapped GameBoxBean still reports
		// -1 because its Integer result passes the check.
		int type = 0;
		if (obj instanceof Integer) {
			type = (Integer) obj;
		}
		return type;
	}

	@Override
	public void setMemorySize(int memSize) {
		methodInvokeForVoid(getMethod("setMemorySize", int.class), memSize);	}

	@Override
	public int getMemorySize() {
		Object obj = methodInvokeForReturn(getMethod("getMemorySize"));
		int memSize = 0;
		if (obj instanceof Integer) {
			memSize = (Integer) obj;
		}
		return memSize;
	}

	@Override
	public IGameBoxBean clone() {
		if (convertedBean == null) {
			convertedBean = new GameBoxBean();
			convertedBean.setPkname(getPkname());
			convertedBean.setType(getType());
			convertedBean.setMemorySize(getMemorySize());
			convertedBean.setAppName(getAppName());
		}
		return convertedBean;
	}

	@Override
	public String getAppName() {
		Object obj = methodInvokeForReturn(getMethod("getAppName"));
		String name = null;
		if (obj instanceof String) {
			name = (String) obj;
		}
		return name;
	}

	@Override
	public void setAppName(String appName) {
		methodInvokeForVoid(getMethod("setAppName", String.class), appName);
	}

}
