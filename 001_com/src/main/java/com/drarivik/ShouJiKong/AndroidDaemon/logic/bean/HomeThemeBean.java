package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * A home-page theme tile: the app or tag it opens, its pictures in three sizes, and how it is
 * shown.
 */
public class HomeThemeBean {
	private int appOrTagId;
	private String name;
	private String noPicName;
	private String bigPics;
	private String mediumPics;
	private String smallPics;
	private int catalog;
	private int picType;
	private int type;
	private int versionCode;

	public int getAppOrTagId() {
		return appOrTagId;
	}

	public void setAppOrTagId(int appOrTagId) {
		this.appOrTagId = appOrTagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoPicName() {
		return noPicName;
	}

	public void setNoPicName(String noPicName) {
		this.noPicName = noPicName;
	}

	public String getBigPics() {
		return bigPics;
	}

	public void setBigPics(String bigPics) {
		this.bigPics = bigPics;
	}

	public String getMediumPics() {
		return mediumPics;
	}

	public void setMediumPics(String mediumPics) {
		this.mediumPics = mediumPics;
	}

	public String getSmallPics() {
		return smallPics;
	}

	public void setSmallPics(String smallPics) {
		this.smallPics = smallPics;
	}

	public int getCatalog() {
		return catalog;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
