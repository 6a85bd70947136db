package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * One stored push message (row of marketpushrecordlist) as the plug-in sees it.
 */
public interface IPushRecordBean {
	IPushRecordBean clone();

	int getId();
	void setId(int id);

	int getType();
	void setType(int type);

	String getTitle();
	void setTitle(String title);

	String getMessage();
	void setMessage(String message);

	int getNumber();
	void setNumber(int number);

	long getTimestamp();
	void setTimestamp(long timestamp);

	int getVisible();
	void setVisible(int visible);

	int getMinVersion();
	void setMinVersion(int minVersion);

	int getMaxVersion();
	void setMaxVersion(int maxVersion);

	String getNotice();
	void setNotice(String notice);

	String getIconUrl();
	void setIconUrl(String iconUrl);

	long getIsreadTime();
	void setIsreadTime(long isreadTime);

	long getShowTime();
	void setShowTime(long showTime);

	long getEndShowTime();
	void setEndShowTime(long endShowTime);

	int getDisplayUsage();
	void setDisplayUsage(int displayUsage);

	long getPushTime();
	void setPushTime(long pushTime);

	int getInsertType();
	void setInsertType(int insertType);

	boolean isIsupdate();
	void setIsupdate(boolean isupdate);
}
