package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * An app as the market lists show it: AppInfo plus what the list pages add (the apps grouped under
 * an entry, its time-line stamp and source, tag priority, index images, the game box's memory size
 * and the statistics area it is reported under).
 */
public class AppInfo2 extends AppInfo {

	private static final long serialVersionUID = 4381936642516373190L;

	/** Apps shown under this entry (an app set on the time line). */
	public ArrayList<AppInfo2> subItems = null;
	/** Apps of a top-list group. */
	public ArrayList<AppInfo2> subApps = null;

	private long timestamp;
	private int sourceType;
	private int priority;
	private int statArea;
	private int memorySize;
	private String indexThUrls;
	private String indexImgUrl;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStatArea() {
		return statArea;
	}

	public void setStatArea(int statArea) {
		this.statArea = statArea;
	}

	public int getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}

	/** The push time also orders the time line. */
	@Override
	public void setPushTime(long pushTime) {
		super.setPushTime(pushTime);
		this.timestamp = pushTime;
	}

	public String getIndexThUrls() {
		return indexThUrls;
	}

	public void setIndexThUrls(String indexThUrls) {
		this.indexThUrls = indexThUrls;
	}

	public String getIndexImgUrl() {
		return indexImgUrl;
	}

	public void setIndexImgUrl(String indexImgUrl) {
		this.indexImgUrl = indexImgUrl;
	}

	/** When the app was last downloaded. */
	protected long downloadTime;

	public long getLastDownloadTime() {
		return downloadTime;
	}

	public void setLastDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
}
