/*
 * Collects the find-PC event. The stored PC SSID and IP are captured once at construction, while
 * reset restamps the start time and refills the phone's current Wi-Fi SSID and IP along with
 * default flags. After each report the action goes back to 6.
 */
package com.drarivik.common.report;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.prefs.UpgradePreferences;
import com.drarivik.common.utils.NetworkUtils;

public final class FindPcReport extends BaseReport {
	public FindPcReport() { super("mobile_m_fastpass_findpc");
		set("pc_ssid", UpgradePreferences.getInstance().getStoredPcSsid());
		set("pc_ip", UpgradePreferences.getInstance().getStoredPcIp());
	}
	private long startTime = 0;
	
	/**
	 * Gives the elapsed milliseconds since the last reset, so reset must run first; with startTime
	 * still 0 the result would be the full epoch time.
	 */
	public final void recordFindTime() { setLong("find_time", System.currentTimeMillis() - startTime); }
	
	
	@Override
	protected final void onAfterReport() { set("action", 6); super.onAfterReport(); }
	/**
	 * Defaults are written before super.reset(), so the base reset runs on a fully populated
	 * report.
	 */
	@Override
	public final void reset() { startTime = System.currentTimeMillis(); setLong("find_time", 0); set("back_find_pcs", 0); set("action", 6); set("exist_last_pc", false);
		set("tdcode", false); 
		String phoneIp = NetworkUtils.getWifiIpAddress(KApplication.getInstance());
		set("phone_ssid", NetworkUtils.getWifiSsid(KApplication.getInstance()));
		set("phone_ip",  phoneIp); set("version", 1); super.reset(); }
	
	/**
	 * Removes the key rather than setting it to 0.
	 */
	public final void clearBackFindPcs() { clear("back_find_pcs"); }
	public final void setAction(int action) { set("action", action); }
	public final void setExistLastPc(boolean existLastPc) { set("exist_last_pc", existLastPc); }
	public final void setTdCode(boolean tdCode) { set("tdcode", tdCode); }
	public final void setFirstOpen(boolean isFirstOpen) { set("first_open", isFirstOpen); }
	
	
//	mobile_m_fastpass_findpc
//	pc_ssid, pc_ip, phone_ssid, phone_ip
//	find_time, back_find_pcs, first_open
//	action, exist_last_pc, tdcode
}
