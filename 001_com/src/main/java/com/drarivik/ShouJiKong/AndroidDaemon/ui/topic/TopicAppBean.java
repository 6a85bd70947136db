/*
 * Holds one entry of a topic app list: string fields added on top of what AppInfo carries, plus a
 * banner-shown flag. Each is set and read through plain accessors with no checks, so any value
 * stays null until its setter runs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

public class TopicAppBean extends AppInfo{
	
	private String id;
	private String name;
	private String icon;
	private String desc;
	private String url;
	private String tag;
	private String date;
	private String remark;
	
	/**
	 * Reads the id field declared in this class, which only setId2 writes.
	 */
	public String getId2() {
		return id;
	}
	public void setId2(String id) {
		this.id = id;
	}
	
	/**
	 * Reads the name field declared in this class, which only setName3 writes.
	 */
	public String getName3() {
		return name;
	}
	public void setName3(String name) {
		this.name = name;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/** Marks the entry as shown by the banner view (AppBannerItemView). */
	private boolean bannerShown;
	/**
	 * This overload takes a boolean and writes bannerShown, not icon; a call with a String
	 * argument resolves to the other setIcon instead.
	 */
	public void setIcon(boolean bannerShown) {
		this.bannerShown = bannerShown;
	}
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
