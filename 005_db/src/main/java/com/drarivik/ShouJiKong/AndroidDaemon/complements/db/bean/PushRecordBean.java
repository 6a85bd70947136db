package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain push record bean that the plug-in stores and hands back to the host.
 */
public class PushRecordBean implements IPushRecordBean {
	private int id;
	private int type;
	private String title;
	private String message;
	private int number;
	private long timestamp;
	private int visible;
	private int minVersion;
	private int maxVersion;
	private String notice;
	private String iconUrl;
	private long isreadTime;
	private long showTime;
	private long endShowTime;
	private int displayUsage;
	private long pushTime;
	private int insertType;
	private boolean isupdate;

	@Override
	public IPushRecordBean clone() {
		PushRecordBean copy = new PushRecordBean();
		copy.id = id;
		copy.type = type;
		copy.title = title;
		copy.message = message;
		copy.number = number;
		copy.timestamp = timestamp;
		copy.visible = visible;
		copy.minVersion = minVersion;
		copy.maxVersion = maxVersion;
		copy.notice = notice;
		copy.iconUrl = iconUrl;
		copy.isreadTime = isreadTime;
		copy.showTime = showTime;
		copy.endShowTime = endShowTime;
		copy.displayUsage = displayUsage;
		copy.pushTime = pushTime;
		copy.insertType = insertType;
		copy.isupdate = isupdate;
		return copy;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int getVisible() {
		return visible;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	public int getMinVersion() {
		return minVersion;
	}

	@Override
	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	@Override
	public int getMaxVersion() {
		return maxVersion;
	}

	@Override
	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}

	@Override
	public String getNotice() {
		return notice;
	}

	@Override
	public void setNotice(String notice) {
		this.notice = notice;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public long getIsreadTime() {
		return isreadTime;
	}

	@Override
	public void setIsreadTime(long isreadTime) {
		this.isreadTime = isreadTime;
	}

	@Override
	public long getShowTime() {
		return showTime;
	}

	@Override
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	@Override
	public long getEndShowTime() {
		return endShowTime;
	}

	@Override
	public void setEndShowTime(long endShowTime) {
		this.endShowTime = endShowTime;
	}

	@Override
	public int getDisplayUsage() {
		return displayUsage;
	}

	@Override
	public void setDisplayUsage(int displayUsage) {
		this.displayUsage = displayUsage;
	}

	@Override
	public long getPushTime() {
		return pushTime;
	}

	@Override
	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public boolean isIsupdate() {
		return isupdate;
	}

	@Override
	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}
}
