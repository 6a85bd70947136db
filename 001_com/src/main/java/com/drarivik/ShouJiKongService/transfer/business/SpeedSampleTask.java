/*
 * On each timer tick, averages the monitor's samples stamped within the last interval and reports
 * the result through the monitor's callback.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import java.util.TimerTask;

/**
 * 定时取样任务，由定时器激发
 * 
 */
final class SpeedSampleTask extends TimerTask {

	SpeedSampleTask(SpeedMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		long ts = System.currentTimeMillis() - this.monitor.interval;
		long secBytes = 0; // 统计在指定周期内的字节
		long secDuration = 0; // 统计在指定周期内的持续时间
		int secNum = 0;
		// The sample arrays are read under the monitor's lock; the callback is called after the
		// lock is released.
		synchronized (this.monitor) {
			for (int i = 0; i < this.monitor.samples.capacity; ++i) {
				// 统计在指定周期内的采样
				if (this.monitor.samples.timestamps[i] >= ts) {
					secNum++;
					secBytes += this.monitor.samples.values[i];
					secDuration += this.monitor.samples.deltas[i];
				}
			}
		}
		// 计算传输平均速度
		if ((secNum > 0) && (secDuration > 0)) {
			// E.g. 600000 bytes over deltas totalling 1500 gives 600000*1000/1500 = 400000; no
			// samples or zero duration report 0 instead of dividing.
			long avgSpeed = secBytes * 1000 / secDuration;
			// 设置当前速度
			if (this.monitor.callback != null) {
				this.monitor.callback.onSpeed(avgSpeed < 0 ? 0 : avgSpeed);
			}
		} else {
			if (this.monitor.callback != null) {
				this.monitor.callback.onSpeed(0);
			}
		}
	}

	final SpeedMonitor monitor;
}
