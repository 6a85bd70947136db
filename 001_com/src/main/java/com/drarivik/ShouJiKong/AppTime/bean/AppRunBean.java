package com.drarivik.ShouJiKong.AppTime.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;

/**
 * One app row of the app-time screen: its run statistics and the id that ties its icon request to
 * the icon view.
 */
public class AppRunBean {
	private AppStat appStat;
	private int id;

	public AppStat getAppStat() {
		return appStat;
	}

	public void setAppStat(AppStat appStat) {
		this.appStat = appStat;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
