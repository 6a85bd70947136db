/*
 * Reports a bound-PC disconnect with its pcid and disconnect type, usually through one shared
 * instance that is made on first use.
 */
package com.drarivik.transfer.common.fastpass.report;

public class DisconnectReport extends BaseReport {

	public static int DISCONNECT_TYPE_0 = 0;
	public static int DISCONNECT_TYPE_1 = 1;
	public static int DISCONNECT_TYPE_2 = 2;
	public static int DISCONNECT_TYPE_3 = 3;
	public static int DISCONNECT_TYPE_4 = 4;
	public static int DISCONNECT_TYPE_5 = 5;

	public static DisconnectReport instance = null;

	/**
	 * Creates the instance on the first call; because the field is public and static, it can also
	 * be read or replaced directly.
	 */
	public static DisconnectReport getInstance() {
		if (instance == null) {
			instance = new DisconnectReport();
		}
		return instance;
	}

	/**
	 * Runs reset right away, so pcid starts empty and disconntype starts at 0.
	 */
	public DisconnectReport() {
		super("mobile_m_bind_disconn");
		reset();
	}

	public void setPcId(String pcid) {
		putString("pcid", pcid);
	}

	public void setDisconnectType(int type) {
		putInt("disconntype", type);
	}

	public void report() {
		send();
	}

	@Override
	public void reset() {
		super.reset();
		setPcId("");
		setDisconnectType(0);
	}
}
