/*
 * Once a second, averages the samples whose timestamp falls within the monitor's window and
 * reports the rate to the listener.
 */
package com.drarivik.transfer.transfer.transdata.handler;

import java.util.TimerTask;

//speed calculator
class SpeedTask extends TimerTask {
	
	final SpeedMonitor owner;
	
	SpeedTask(SpeedMonitor mon) {
		this.owner = mon;
	}
	
	@Override
	public void run() {
		
		long bytes = 0;
		long duration = 0;
		int n = 0;
		long now = System.currentTimeMillis();
		// Compared with System.currentTimeMillis, so sample timestamps must come from the same
		// clock; cleared slots have timestamp 0 and fall outside the window.
		long beg = now - owner.windowMillis;
		
		synchronized (owner) {
			
			for (int i = 0; i < owner.buffer.capacity; ++i) {
				
				if (owner.buffer.timestamps[i] >= beg) {
					
					++n;
					bytes += owner.buffer.bytes[i];
					duration += owner.buffer.durations[i];
				}
			}
		}
		
		if (n > 0 && duration > 0) {
			// For example, three samples of 1000 each with 500 ms durations give 1000*3000/1500 =
			// 2000 per second. No samples or zero duration reports 0.
			long speed = 1000 * bytes / duration;
			if (owner.listener != null) {
				owner.listener.onSpeedChanged(speed < 0 ? 0 : speed);
			}
		} else {
			if (owner.listener != null) {
				owner.listener.onSpeedChanged(0L);
			}
		}
	}
}
