package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.DailyRecItem;

/**
 * A dated group header of the daily recommendations: the date shown and the number of apps it had.
 */
public class NamedValue implements DailyRecItem {
	private String displayName;
	private int count;
	private String updateDate;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/** The list type of DailyRecItem: 1, a date header. */
	public int getAppId() {
		return 1;
	}

}
