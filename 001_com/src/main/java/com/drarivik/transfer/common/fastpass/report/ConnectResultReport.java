/*
 * Times one connect attempt: markConnectAttempt stamps the start and records whether the last PC
 * was used. reportResult then writes result_id and the elapsed ms as scan_time, and also as
 * connect_time, but only for result 1.
 */
package com.drarivik.transfer.common.fastpass.report;

public class ConnectResultReport extends BaseReport {
	
	private long connectStartTime = 0;
	private int connectWay = 0;

	/**
	 * The field keeps this way, and reset writes it as connect_way again.
	 */
	public ConnectResultReport(int connectWay) {
		super("mobile_m_fastpass_connect_result");
		this.connectWay = connectWay;
		setConnectWay(connectWay);
	}
	
	@Override
	public void reset() {
		setConnectWay(connectWay);
		markConnectAttempt(false);
		setScanTime(0);
		reportResult(0);
		setConnectTime(0);
		setQrcode("");
		super.reset();
	}
	
	private void setConnectWay(int connectWay) {
		putInt("connect_way", connectWay);
	}
	
	public void markConnectAttempt(boolean isConnect) {
		connectStartTime = System.currentTimeMillis();
		putBoolean("connect_last_pc", isConnect);
	}
	
	private void setScanTime(long connectTime) {
		putLong("scan_time", connectTime);
	}
	
	/**
	 * Example: a start at 5000 and result 1 at 7200 give scan_time 2200 and connect_time 2200; any
	 * other result leaves connect_time as it was.
	 */
	public void reportResult(int result) {
		putInt("result_id", result);
		setScanTime(System.currentTimeMillis() - connectStartTime);
		if (result == 1) {
			setConnectTime(System.currentTimeMillis() - connectStartTime);
		}
	}
	
	public void setQrcode(String qrcode) {
		putString("qrcode", qrcode);
	}

	private void setConnectTime(long time) {
		putLong("connect_time", time);
	}
}
