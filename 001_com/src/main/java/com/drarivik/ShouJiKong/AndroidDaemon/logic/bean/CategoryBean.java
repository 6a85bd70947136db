package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * 分类类别
 * 
 */
public class CategoryBean extends AppInfo2 {

	/**
	 * Fixed id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 7022285072811270263L;
	private int total;
	private int pageSize;
	private String title;
	private long updateTime;
	private String subtitle;
	/**
	 * Starts empty, so getItems is non-null until setItems is given null.
	 */
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	private int status = 0;
	private int count;
	private String url;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ArrayList<AppInfo> getItems() {
		// Returns the live list; changes by the caller show up in this bean.
		return items;
	}

	public void setItems(ArrayList<AppInfo> items) {
		this.items = items;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String bannerUrl;
	private String bannerThUrls;

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBannerThUrls() {
		return bannerThUrls;
	}

	public void setBannerThUrls(String bannerThUrls) {
		this.bannerThUrls = bannerThUrls;
	}

	/** The tag's type ("type" in the reply, kept as total). */
	public int getType() {
		return getTotal();
	}

	/** The app a one-app tag leads to ("appId", kept as count). */
	public int getSoftId() {
		return getCount();
	}

	/** The package a tag leads to ("pkname", kept as url). */
	public String getTargetPackage() {
		return getUrl();
	}

	/** The tag's page parameters ("parameters", kept as subtitle). */
	public String getParameters() {
		return getSubtitle();
	}
}
