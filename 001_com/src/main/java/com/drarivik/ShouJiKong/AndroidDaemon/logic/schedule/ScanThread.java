/*
 * Runs one memory check off the calling thread: it rechecks shouldNotify, reports event 2 and then
 * calls scanMemory on the shared MemScanSchedule.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule;

// 线程扫描
class ScanThread extends Thread {
	final MemScanSchedule schedule;

	ScanThread(MemScanSchedule that) {
		schedule = that;
	}

	@Override
	public void run() {
		// 判断是否需要扫描
		if (!schedule.shouldNotify()) {
			schedule.log("no need to scan");
			return;
		}
		
		MemScanSchedule.reportEvent(2, "startScan");

		// 检测内存
		schedule.scanMemory();

		schedule.log("start scan");
	}
}
