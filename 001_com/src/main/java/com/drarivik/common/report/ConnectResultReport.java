/*
 * Builds the connect-result event. The connect way is fixed at construction and restored on every
 * reset, and scan_time is the time from setLastPcConnected to setResult, so setLastPcConnected
 * must come first for a meaningful duration.
 */
package com.drarivik.common.report;

public final class ConnectResultReport extends BaseReport {
	public ConnectResultReport(int way) { super("mobile_m_fastpass_connect_result"); connectWay = way; set("connect_way", way); }
	
	private long scanStartTime = 0;
	private int connectWay = 0;
	@Override
	public final void reset() { set("connect_way", connectWay); setLastPcConnected(false); setLong("scan_time", 0); setResult(0); super.reset(); }
	
	public final void setLastPcConnected(boolean lastPcConnected) { scanStartTime = System.currentTimeMillis(); set("connect_last_pc", lastPcConnected); }
	public final void setResult(int result) { set("result_id", result); setLong("scan_time", System.currentTimeMillis() - scanStartTime); }
	
//	mobile_m_fastpass_connect_result
//	connect_way, connect_last_pc
//	result_id, scan_time
}
