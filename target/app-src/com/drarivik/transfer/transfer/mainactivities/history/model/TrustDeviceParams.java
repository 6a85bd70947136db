package com.drarivik.transfer.transfer.mainactivities.history.model;

/**
 * Device fields plus a status. Only lastConnectTime and status have getters; the rest can be set
 * but not read back from this class.
 */
public class TrustDeviceParams {
	private int id;
	private String identity;
	private String mac;
	private String devName;
	private String devCategory;
	private String devModel;
	private long lastConnectTime;
	private long firstConnectTime;

	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setDevCategory(String devCategory) {
		this.devCategory = devCategory;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public long getLastConnectTime() {
		return lastConnectTime;
	}

	public void setLastConnectTime(long lastConnectTime) {
		this.lastConnectTime = lastConnectTime;
	}

	public void setFirstConnectTime(long firstConnectTime) {
		this.firstConnectTime = firstConnectTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
