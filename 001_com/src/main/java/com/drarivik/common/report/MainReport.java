/*
 * Main-screen event with wifi_open and wifi_connect flags and a reserve field; reset sets them to
 * false, false and 0 before the base reset.
 */
package com.drarivik.common.report;

public final class MainReport extends BaseReport {
	public MainReport() { super("mobile_m_fastpass_main");  init(); }
	@Override
	public final void reset() { set("reserve", 0); set("wifi_open", false); set("wifi_connect", false);  super.reset(); }
	public final void setWifiOpen(boolean wifiOpen) { set("wifi_open", wifiOpen); }
	public final void setWifiConnect(boolean wifiConnected) { set("wifi_connect", wifiConnected); }
	
//	mobile_m_fastpass_main
//	reserve
//	wifi_open, wifi_connect
}
