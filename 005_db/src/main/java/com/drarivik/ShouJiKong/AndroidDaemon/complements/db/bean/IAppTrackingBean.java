package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Report data of an app download (where it came from) as the plug-in sees it.
 */
public interface IAppTrackingBean {
	IAppTrackingBean clone();

	int getSoftid();

	int getDownloadtime();

	byte getDetail();

	String getAppver();

	String getPackageName();

	String getMarketname();

	String getName();

	String getContent1();

	String getContent2();

	String getSigns();

	String getTab1();

	String getTab2();

	String getApppage();

	int getArea();

	int getSite();

	byte getType();

	byte getSubtype();

	int getIndex();

	byte getAction();

	byte getUnion();

	boolean isUpdate();
}
