package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.text.Html;

/**
 * 单个APP应用详细信息
 * 
 */
public class DetailBean extends AppInfo {
	/**
	 * Fixed id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 3524321833477137423L;
	private long addTime = 0;
	private long installTime = 0;
	private String summary = null;
	private int category = -1;
	private int sortOrder2 = 1;
	private String author = null;
	private int flag = -1;
	private int level = -1;
	private long startTime = -1;
	private long expireTime = -1;
	private int score;
	private int rank;
	private String plainText = null;
	private int colorIndex = -1;
	private int mode = 0;
	private long timestamp = -1;

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public String getPlainText() {
		return plainText;
	}

	/**
	 * Stores the HTML rendered to plain text. Null leaves the previous value unchanged.
	 */
	public void setPlainText(String text) {
		if (text != null) {
			plainText = Html.fromHtml(text).toString();
		}
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	@Override
	public long getDownloadId() {
		// Returns the value held in expireTime, which setDownloadId writes.
		return expireTime;
	}

	@Override
	public void setDownloadId(long downloadId) {
		// Writes both expireTime and the parent's downloadId, so this getter and the parent field
		// agree after a set.
		this.expireTime = downloadId;
		super.downloadId = downloadId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long billId) {
		this.startTime = billId;
	}

	
	public int getCategory() {
		return category;
	}

	public void setCategory(int catalog) {
		this.category = catalog;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public void setAddTime(long time) {
		this.addTime = time;
	}

	public int getSortOrder2() {
		return sortOrder2;
	}

	public void setSortOrder2(int sortOrder2) {
		this.sortOrder2 = sortOrder2;
	}


	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Same conversion as setPlainText; null keeps the old summary.
	 */
	public void setSummary(String summary) {
		if (summary != null) {
			this.summary = Html.fromHtml(summary).toString();
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	/** Where the record came from (1: a push message). */
	private int dataSource;
	/** Orders records in the message list. */
	private int sortKey;
	/** The message-center catalog the record is listed under. */
	private int msgCatalog;

	public int getDataSource() {
		return dataSource;
	}

	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public int getMsgCatalog() {
		return msgCatalog;
	}

	public void setMsgCatalog(int msgCatalog) {
		this.msgCatalog = msgCatalog;
	}
}
