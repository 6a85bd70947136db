package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

/**首页-每日推荐列表项接口*/
public interface DailyRecItem {
	/**
	 * Group headers and app entries share one list through this type.
	 */
	String getUpdateDate();
	int getAppId();
}
