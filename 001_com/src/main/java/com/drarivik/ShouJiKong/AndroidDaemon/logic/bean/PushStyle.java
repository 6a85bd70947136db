/*
 * Holds the display settings of a styled push, which PushMessage.parseStyleInfo fills from opt
 * reads. String fields start as "", except installButtonParts and newButtonText, which start null.
 * The install button text is kept only as a three-part array split from its raw form.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

public class PushStyle {

	String imgUrl = "";
	String detailButtonText = "";
	/**
	 * Stays null until setInstallButtonParts accepts an input that splits into exactly three
	 * parts.
	 */
	String[] installButtonParts;

	String pkName = "";
	String signatureSha1 = "";
	String webviewUrl = "";
	
	int styleType;
	int appId;
	int catalogId;
	long versionCode;
	int minSdkVersion;
	int pageAction;
	boolean ring;
	boolean shake;
	boolean display;
	int newButtonColor;
	int msgCatalog;
	String newButtonText;
	
	public void setStyleType(int styleType){
		this.styleType = styleType;
	}
	public int getStyleType(){
		return this.styleType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getPageAction() {
		return pageAction;
	}

	public void setPageAction(int pageAction) {
		this.pageAction = pageAction;
	}

	public String getDetailButtonText() {
		return detailButtonText;
	}

	public void setDetailButtonText(String detailButtonText) {
		this.detailButtonText = detailButtonText;
	}

	public String[] getInstallButtonParts() {
		return installButtonParts;
	}

	// 去掉首尾字符后按逗号拆分，只接受正好三段
	public void setInstallButtonParts(String installButtonParts) {
		// An input of two characters or fewer, such as "[]", is ignored and the previous value
		// stays.
		if (!StringUtil.isBlank(installButtonParts) && installButtonParts.length() > 2) {
			// For example, "[a,b,c]" becomes "a,b,c" and then {"a","b","c"}.
			String part = installButtonParts.substring(1, installButtonParts.length() - 1);
			// String.split drops trailing empty strings, so "[a,b,]" gives two parts and is
			// rejected, while "[a,,c]" keeps its empty middle part and is accepted.
			String[] parts = part.split(",");
			if (parts != null && parts.length == 3)
				this.installButtonParts = parts;
		}
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public String getSignatureSha1() {
		return signatureSha1;
	}

	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public void setMinSdkVersion(int minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}

	public String getWebviewUrl() {
		return webviewUrl;
	}

	public void setWebviewUrl(String webviewUrl) {
		this.webviewUrl = webviewUrl;
	}
	public void setRing(boolean ring) {
		this.ring = ring;
	}
	public void setShake(boolean shake) {
		this.shake = shake;
	}
	public void setDisplay(boolean display) {
		this.display = display;
	}
	
	public void setMsgCatalog(int catalog) {
		this.msgCatalog = catalog;
	}
	
	public String getNewButtonText() {
		return newButtonText;
	}
	public void setNewButtonText(String newButtonText) {
		this.newButtonText = newButtonText;
	}
	public int getNewButtonColor() {
		return newButtonColor;
	}
	public void setNewButtonColor(int newButtonColor) {
		this.newButtonColor = newButtonColor;
	}
}
