package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain app action bean stored in the app_action table.
 */
public class AppActionBean implements IAppAction {
	private String packageName;
	private String name;
	private int versionCode;
	private int action;
	private long activeTime;
	private long activeDate;
	private boolean sjkAction;

	@Override
	public IAppAction clone() {
		AppActionBean copy = new AppActionBean();
		copy.packageName = packageName;
		copy.name = name;
		copy.versionCode = versionCode;
		copy.action = action;
		copy.activeTime = activeTime;
		copy.activeDate = activeDate;
		copy.sjkAction = sjkAction;
		return copy;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public long getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	@Override
	public long getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(long activeDate) {
		this.activeDate = activeDate;
	}

	@Override
	public boolean isSjkAction() {
		return sjkAction;
	}

	public void setSjkAction(boolean sjkAction) {
		this.sjkAction = sjkAction;
	}
}
