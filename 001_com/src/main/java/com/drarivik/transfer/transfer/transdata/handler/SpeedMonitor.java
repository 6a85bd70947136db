/*
 * Stores transfer samples in a SampleBuffer and, once a listener is set, schedules a Timer that
 * runs SpeedTask every second to report the rate. start, stop, update and record are thin aliases
 * for reset, pause and addSample.
 */
package com.drarivik.transfer.transfer.transdata.handler;

import java.util.Timer;

public class SpeedMonitor {
	private Timer timer = null;
	
	SampleBuffer buffer = null;
	SpeedListener listener = null;
	
	
	private boolean paused = false;
	
	/** time window millis */
	long windowMillis = 10 * 1000; // 10 sec
	
	public SpeedMonitor(int nsamples, long delta, SpeedListener listener) {
		buffer = new SampleBuffer(this, nsamples);
		this.listener = listener;
		this.paused = false;
		windowMillis = delta;
	}
	
	public void addSample(long transferredNumerOfBytes, long timestamp) {
		
		synchronized (this) {
			
			// Samples are dropped while paused. After reset, the next sample schedules a new timer
			// with a 1000 ms delay.
			if (paused) {

			} else {
				buffer.add(transferredNumerOfBytes, timestamp);
				
				if (timer == null && listener != null) {
					timer = new Timer();
					timer.schedule(new SpeedTask(this), 1000, 1000);
				}
			}
		}
	}
	
	public void reset() {
		
		synchronized (this) {
			buffer.clear();
			paused = false;
		}
	}
	
	/**
	 * Repeated calls are harmless: the timer is cancelled and cleared only on the first one.
	 */
	public void pause() {
		synchronized (this) {
			if (!paused) {
				paused = true;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		}
	}

	/** Starts measuring afresh. */
	public void start() {
		reset();
	}

	public void stop() {
		pause();
	}

	public void update(long transferredNumerOfBytes, long timestamp) {
		addSample(transferredNumerOfBytes, timestamp);
	}

	public void record(long transferredNumerOfBytes, long timestamp) {
		addSample(transferredNumerOfBytes, timestamp);
	}
}
