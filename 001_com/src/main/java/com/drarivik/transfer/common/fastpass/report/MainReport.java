/*
 * Records the main-screen event with flags for Wi-Fi on and Wi-Fi connected. The constructor runs
 * init right after naming the event, and reset clears the flags and reserve.
 */
package com.drarivik.transfer.common.fastpass.report;

public class MainReport extends BaseReport {

	public MainReport() {
		super("mobile_m_fastpass_main");
		init();
	}
	
	@Override
	public void reset() {
		setReserve(0);
		setWifiOpen(false);
		setWifiConnect(false);
		super.reset();
	}
	
	public void setReserve(int reserve) {
		putInt("reserve", reserve);
	}
	
	public void setWifiOpen(boolean isOpen) {
		putBoolean("wifi_open", isOpen);
	}
	
	public void setWifiConnect(boolean isConnect) {
		putBoolean("wifi_connect", isConnect);
	}

}
