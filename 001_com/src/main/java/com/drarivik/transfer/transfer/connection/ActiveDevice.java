package com.drarivik.transfer.transfer.connection;

/**
 * The device this phone is connected to: its identity, address, name, version and type.
 */
public class ActiveDevice {
	private final String deviceId;
	private final String deviceIp;
	private final String deviceName;
	private final String deviceVersion;
	private final String deviceType;

	public ActiveDevice(String deviceId, String deviceIp, String deviceName,
			String deviceVersion, String deviceType) {
		this.deviceId = deviceId;
		this.deviceIp = deviceIp;
		this.deviceName = deviceName;
		this.deviceVersion = deviceVersion;
		this.deviceType = deviceType;
	}

	public String getIdentity() {
		return deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}
}
