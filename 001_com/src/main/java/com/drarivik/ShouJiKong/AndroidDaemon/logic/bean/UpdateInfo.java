package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.os.Bundle;

/**
 * The market's own new version as the update check reports it: version, APK address and checksum,
 * whether the update is forced, and the texts of its notice and dialogs. It travels in a Bundle
 * (getVerData) to the notification's screen.
 */
public class UpdateInfo {
	private String versionName;
	private int versionCode;
	private String apkUrl;
	private String crc;
	private int upForce;
	private int styleType;
	private String bTitle;
	private String bSmallTips;
	private String bPopText;
	private String tipTitle;
	private String tipPopText;
	private String leftBtnText;
	private String rightBtnText;
	private String secondTitle;
	private String secondPopText;
	/** The server's state of this upgrade; above 10 the main screen shows its forced-upgrade tip. */
	private int status;

	public UpdateInfo() {
	}

	/** Rebuilds the info from getVerData()'s Bundle. */
	public UpdateInfo(Bundle b) {
		versionName = b.getString("versionName");
		versionCode = b.getInt("versionCode");
		apkUrl = b.getString("apkUrl");
		crc = b.getString("crc");
		upForce = b.getInt("upForce");
		styleType = b.getInt("styleType");
		bTitle = b.getString("bTitle");
		bSmallTips = b.getString("bSmallTips");
		bPopText = b.getString("bPopText");
		tipTitle = b.getString("tipTitle");
		tipPopText = b.getString("tipPopText");
		leftBtnText = b.getString("leftBtnText");
		rightBtnText = b.getString("rightBtnText");
		secondTitle = b.getString("secondTitle");
		secondPopText = b.getString("secondPopText");
	}

	/** The info as a Bundle, to go with an Intent. */
	public Bundle getVerData() {
		Bundle b = new Bundle();
		b.putString("versionName", versionName);
		b.putInt("versionCode", versionCode);
		b.putString("apkUrl", apkUrl);
		b.putString("crc", crc);
		b.putInt("upForce", upForce);
		b.putInt("styleType", styleType);
		b.putString("bTitle", bTitle);
		b.putString("bSmallTips", bSmallTips);
		b.putString("bPopText", bPopText);
		b.putString("tipTitle", tipTitle);
		b.putString("tipPopText", tipPopText);
		b.putString("leftBtnText", leftBtnText);
		b.putString("rightBtnText", rightBtnText);
		b.putString("secondTitle", secondTitle);
		b.putString("secondPopText", secondPopText);
		return b;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	public int getUpForce() {
		return upForce;
	}

	public void setUpForce(int upForce) {
		this.upForce = upForce;
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}

	public String getBTitle() {
		return bTitle;
	}

	public void setBTitle(String bTitle) {
		this.bTitle = bTitle;
	}

	public String getBSmallTips() {
		return bSmallTips;
	}

	public void setBSmallTips(String bSmallTips) {
		this.bSmallTips = bSmallTips;
	}

	public String getBPopText() {
		return bPopText;
	}

	public void setBPopText(String bPopText) {
		this.bPopText = bPopText;
	}

	public String getTipTitle() {
		return tipTitle;
	}

	public void setTipTitle(String tipTitle) {
		this.tipTitle = tipTitle;
	}

	public String getTipPopText() {
		return tipPopText;
	}

	public void setTipPopText(String tipPopText) {
		this.tipPopText = tipPopText;
	}

	public String getLeftBtnText() {
		return leftBtnText;
	}

	public void setLeftBtnText(String leftBtnText) {
		this.leftBtnText = leftBtnText;
	}

	public String getRightBtnText() {
		return rightBtnText;
	}

	public void setRightBtnText(String rightBtnText) {
		this.rightBtnText = rightBtnText;
	}

	public String getSecondTitle() {
		return secondTitle;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public String getSecondPopText() {
		return secondPopText;
	}

	public void setSecondPopText(String secondPopText) {
		this.secondPopText = secondPopText;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
