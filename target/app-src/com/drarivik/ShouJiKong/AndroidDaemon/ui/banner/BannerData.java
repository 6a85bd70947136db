package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

/**
 * 横幅数据定义
 * 
 */
public class BannerData {

	/**
	 * Plain holder of banner fields. Only id, icon URL, description, package name and preview URL
	 * have getters. The other setters store values that nothing here reads back.
	 */
	private int id;

	private int sortOrder;

	private String title;

	private long fileSize;

	private String iconUrl;

	private long startTime;

	private String description;

	private long endTime;

	private String packageName;

	private String previewUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

}
