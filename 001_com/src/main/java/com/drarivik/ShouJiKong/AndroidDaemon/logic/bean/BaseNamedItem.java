package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.DailyRecItem;

/**
 * An app of a daily recommendation as the game and home lists show it: its score text and the date
 * it was recommended on.
 */
public class BaseNamedItem extends AppInfo2 implements DailyRecItem {
	private String code;
	private String displayName;
	private String updateDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/** The list type of DailyRecItem: 0, an app entry. */
	public int getAppId() {
		return 0;
	}
}
