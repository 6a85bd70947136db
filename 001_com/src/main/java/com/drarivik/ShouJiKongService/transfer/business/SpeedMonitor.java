/*
 * Keeps recent samples in a SampleRing and, once the first sample arrives, reports a speed to the
 * callback every second from a Timer thread. addSample, the timer task, reset and stop all
 * synchronize on the monitor.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class SpeedMonitor {
	private Timer timer = null;
	private boolean stopped = false;
	SampleRing samples = null;
	long interval = 10 * 1000L;
	SpeedCallback callback = null;
	
	public SpeedMonitor( SpeedCallback callback ) {
		samples = new SampleRing( this, 80 );
		this.callback = callback;
		stopped = false;
		interval = 10 * 1000L;
	}
	
	private class SpeedSampleTask extends TimerTask {

		@Override
		public void run() {
			synchronized ( SpeedMonitor.this ) {
				long now = System.currentTimeMillis();
				long delta = 0;
				for ( int i=0; i<samples.capacity; i++ ) {
					// Only samples with a positive timestamp earlier than now and no older than
					// interval count, so cleared slots (timestamp 0) and expired samples are skipped.
					if ( samples.timestamps[i] > 0 && now > samples.timestamps[i]
							&& now - samples.timestamps[i] <= interval ) {
						delta += samples.values[i];
					}
				}
				
				// The summed values are divided by 1000 and truncated, so samples totalling 3500
				// inside the window report 3.
				delta = TimeUnit.MILLISECONDS.toSeconds( delta );
				if ( callback != null ) {
					callback.onSpeed( delta );
				}
			}
		}
		
	}
	
	public final void addSample( long sample, long timestamp ) {
		synchronized ( this ) {
			
			if ( stopped )
				return;
			
			// The first sample lands in slot 0 because head starts at -1; after slot 79 the index
			// wraps to 0 and overwrites the oldest sample.
			int index = ( samples.head + 1 ) % samples.capacity;
			samples.values[index] = sample;
			samples.timestamps[index] = timestamp;
			samples.deltas[index] = ( samples.head < 0 ? 2 * 1000L : (timestamp - samples.lastTime) );
			samples.lastTime = timestamp;
			samples.head = index;
			
			// Starts the timer with the first sample after construction or after stop; it first
			// fires one second later.
			if ( timer == null && callback != null ) {
				timer = new Timer();
				timer.schedule( new SpeedSampleTask(), 1000L, 1000L );
			}
		}
	}
	
	/**
	 * Zeros every slot so old samples drop out of the sum, and lets addSample work again after
	 * stop.
	 */
	public final void reset() {
		synchronized( this ) {
			int i;
			for ( i=0; i<samples.capacity; i++ ) {
				samples.values[i] = 0L;
				samples.timestamps[i] = 0L;
				samples.deltas[i] = 0L;
			}
			stopped = false;
		}
	}
	
	public final void stop() {
		synchronized ( this ) {
			if ( !stopped ) {
				stopped = true;
				if ( timer != null ) {
					timer.cancel();
					timer = null;
				}
			}
		}
	}
	
}
