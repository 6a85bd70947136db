/*
 * Collects a find-PC event: the stored PC SSID and IP from CommonPrefs, the phone's current Wi-Fi
 * IP and SSID, and flags for what the background search found. The constructor writes the PC
 * fields once and reset doesn't rewrite them, so they keep their first values across resets. After
 * each report, action is set back to 6.
 */
package com.drarivik.transfer.common.fastpass.report;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.transfer.prefs.CommonPrefs;

public class FindPcReport extends BaseReport {

	private long startTime;
	
	public FindPcReport() {
		super("mobile_m_fastpass_findpc");
        setPcSsid(CommonPrefs.getInstance().getStoredPcSsid());
        setPcIp(CommonPrefs.getInstance().getStoredPcIp());
	}
	
	@Override
	protected void onAfterReport() {
		setAction(6);
		super.onAfterReport();
	}

	@Override
	public void reset() {
		startTime = System.currentTimeMillis();
		setFindTime(0);
		setBackFindPcs(0);
		setBackFindPhone(0);
		setAction(6);
		setExistLastPc(false);
		setExistLastPhone(false);
		setTdcode(false);
		
		String phoneIp = NetWorkConnectUtil.getWifiIpAddress(KApplication.getInstance());
		String phoneSsid = NetWorkConnectUtil.getWifiSsid(KApplication.getInstance());
		setPhoneSsid(phoneSsid);
		setPhoneIp(phoneIp);
		setVersion(1);
		
		setFindApPhone(0);
		setFindApTime(0);
		super.reset();
	}
	
	private void setFindTime(long time) {
		putLong("find_time", time);
	}
	
	public void markBackFindPcs() {
		putBoolean("back_find_pcs", true);
	}
	
	public void markBackFindPhone() {
		putBoolean("back_find_phone", true);
	}

	private void setBackFindPcs(int pcs) {
		putInt("back_find_pcs", pcs);
	}
	
	private void setBackFindPhone(int phone) {
		putInt("back_find_phone", phone);
	}
	
	public void setAction(int action) {
		putInt("action", action);
	}
	
	public void setExistLastPc(boolean exists) {
		putBoolean("exist_last_pc", exists);
	}
	
	public void setExistLastPhone(boolean exists) {
		putBoolean("exist_last_phone", exists);
	}
	
	public void setTdcode(boolean tdcode) {
		putBoolean("tdcode", tdcode);
	}
	
	public void setPcSsid(String ssid) {
		putString("pc_ssid", ssid);
	}
	
	public void setPhoneSsid(String ssid) {
		putString("phone_ssid", ssid);
	}
	
	public void setFirstOpen(boolean firstOpen) {
		putBoolean("first_open", firstOpen);
	}
	
	public void setPcIp(String pcIp) {
		putString("pc_ip", pcIp);
	}
	
	public void setPhoneIp(String phoneIp) {
		putString("phone_ip", phoneIp);
	}
	
	public void setVersion(int version) {
		putInt("version", version);
	}
	
	private void setFindApPhone(int phones) {
		putInt("find_ap_phone", phones);
	}
	
	public void markFindApPhone() {
		putBoolean("find_ap_phone", true);
	}
	
	public void setFindApTime(long time) {
		putLong("find_ap_time", time);
	}
}
