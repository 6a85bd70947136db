package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * A set of apps shown as one entry of a list (a topic or promotion): its apps, the tag or app and
 * package it leads to, its page parameters, the time it ends and how it is shown.
 */
public class AppSetItem extends AppInfo2 {
	private ArrayList<AppInfo2> appList;
	private int type;
	private int appId;
	private int tagId;
	private String targetPkname;
	private String parameters;
	private String shortDesc;
	private int viewType;
	private long endTime;

	public ArrayList<AppInfo2> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<AppInfo2> appList) {
		this.appList = appList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTargetPkname() {
		return targetPkname;
	}

	public void setTargetPkname(String targetPkname) {
		this.targetPkname = targetPkname;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** The package the entry leads to. */
	public String getLinkTarget() {
		return targetPkname;
	}
}
