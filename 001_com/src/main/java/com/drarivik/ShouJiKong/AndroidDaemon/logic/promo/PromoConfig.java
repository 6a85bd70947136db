/*
 * Holds the settings for one promotion scene: which package is promoted, how often and under what
 * conditions it may show, and the text and button it shows. The constructor seeds built-in
 * defaults for the two known scene names. PromoManager then overwrites each field from cloud
 * config through the setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.promo;

class PromoConfig {
	private long apkId;
	private String apkPkgName;
	/**
	 * Percent chance from 0 to 100 that shouldShow passes its random draw; 100 skips the draw.
	 */
	private int showProbability;
	private int popGap;
	/**
	 * Gap checked by DeviceStateUtils.isSpaceAbove against this apk's own last show time, while
	 * popGap is checked against the shared last show time.
	 */
	private int idGap;
	private int version;
	private String showText;
	private String btnText;
	private boolean showIcon;
	/**
	 * Semicolon-separated list; when it is not empty, every listed package must be installed for
	 * the promo to show.
	 */
	private String installPkgName;
	/**
	 * When above zero, the promo shows only while battery is below this percent; 0 turns the check
	 * off.
	 */
	private int remainBattery;
	final PromoManager owner;
	
	PromoConfig(PromoManager manager, String scene) {
		this.owner = manager;
		
		if (scene.equals("sjzs_download_recommend")) {
			apkId = 3390;
			apkPkgName = "com.youloft.calendar";
			showProbability = 100;
			popGap = 6;
			idGap = 30;
			version = 1;
			showText = "为了更好地管理时间，查农历、选日子，推荐您安装“万年历”";
			btnText = "立即体验";
			showIcon = true;
			installPkgName = "";
			remainBattery = 0;
		} else if (scene.equals("sjzs_download_maintab")) {
			apkId = 318217;
			apkPkgName = "com.drarivik.kbatterydoctor";
			showProbability = 100;
			popGap = 6;
			idGap = 30;
			version = 1;
			installPkgName = "";
			showText = "手机电量不足40%，建议您安装“省电管家”，待机时间延长50%";
			btnText = "立即省电";
			showIcon = true;
			remainBattery = 40;
		}
	}

	public void setApkId(long id) {
		apkId = id;
	}
	
	public long getApkId() {
		return apkId;
	}
	
	public void setApkPkgName(String pkgName) {
		apkPkgName = pkgName;
	}
	
	public String getApkPkgName() {
		return  apkPkgName;
	}
	
	public void setShowProbability(int percent) {
		showProbability = percent;
	}
	
	public int getShowProbability() {
		return  showProbability;
	}
	
	public void setPopGap(int value) {
		popGap = value;
	}
	
	public int getPopGap() {
		return  popGap; 
	}
	
	public void setIdGap(int value) {
		idGap = value;
	}
	
	public int getIdGap() {
		return  idGap;
	}
	
	public void setVersion(int value) {
		version = value;
	}
	
	public int getVersion() {
		return  version;
	}
	
	public void setShowText(String text) {
		showText = text;
	}
	
	public String getShowText() {
		return  showText;
	}
	
	public void setBtnText(String text) {
		btnText = text;
	}
	
	public String getBtnText() {
		return  btnText;
	}
	
	public void setShowIcon(boolean enable) {
		showIcon = enable;
	}
	
	public boolean isShowIcon() {
		return  showIcon;
	}
	
	public void setInstallPkgName(String pkgName) {
		installPkgName = pkgName;
	}
	
	public String getInstallPkgName() {
		return  installPkgName;
	}
	
	public void setRemainBattery(int percent) {
		remainBattery = percent;
	}
	
	public int getRemainBattery() {
		return remainBattery;
	}
}
