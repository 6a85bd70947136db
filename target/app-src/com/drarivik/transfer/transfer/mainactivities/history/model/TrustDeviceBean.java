package com.drarivik.transfer.transfer.mainactivities.history.model;

/**
 * Mirrors one trust_device row as read by TrustDeviceQueryTask and findByIdentity; each field
 * matches a column of the same name.
 */
public class TrustDeviceBean {
	private int id;
	private String identity;
	private String mac;
	private String devName;
	private String devCategory;
	private String devModel;
	private long lastConnectTime;
	private long firstConnectTime;
	/**
	 * Filled from an integer column, where any nonzero value means trusted.
	 */
	private boolean isTrust;

	// 弹出询问
	private long lastDenyTime;
	private long popupIntervalTime;
	private int popupAskTimes;
	private int popupMaxTimes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setTrust(boolean trust) {
		isTrust = trust;
	}

	public void setLastConnectTime(long lastConnectTime) {
		this.lastConnectTime = lastConnectTime;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPopupAskTimes(int popupAskTimes) {
		this.popupAskTimes = popupAskTimes;
	}

	public void setFirstConnectTime(long firstConnectTime) {
		this.firstConnectTime = firstConnectTime;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setPopupMaxTimes(int popupMaxTimes) {
		this.popupMaxTimes = popupMaxTimes;
	}

	public void setLastDenyTime(long lastDenyTime) {
		this.lastDenyTime = lastDenyTime;
	}

	public String getDevCategory() {
		return devCategory;
	}

	public void setDevCategory(String devCategory) {
		this.devCategory = devCategory;
	}

	public void setPopupIntervalTime(long popupIntervalTime) {
		this.popupIntervalTime = popupIntervalTime;
	}

	public String getDevModel() {
		return devModel;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public long getLastConnectTime() {
		return lastConnectTime;
	}

	public long getFirstConnectTime() {
		return firstConnectTime;
	}

	public boolean isTrust() {
		return isTrust;
	}

	public long getLastDenyTime() {
		return lastDenyTime;
	}

	public long getPopupIntervalTime() {
		return popupIntervalTime;
	}

	public int getPopupAskTimes() {
		return popupAskTimes;
	}

}
