/*
 * A fixed-size ring of samples: SpeedMonitor writes into it and SpeedTask scans every slot under
 * the monitor's lock.
 */
package com.drarivik.transfer.transfer.transdata.handler;

//speed sample cache
class SampleBuffer {
	
	final SpeedMonitor owner;
	int capacity = 0; // samples
	/**
	 * -1 means no sample has been added yet.
	 */
	int lastIndex = -1;
	/** flow number of bytes */
	long[] bytes = null;
	/** flow duration millis */
	long[] durations = null;
	/** time stamp */
	long[] timestamps = null;
	
	long lastTime = 0;
		
	public SampleBuffer(final SpeedMonitor owner, int nsamples) {
		
		this.owner = owner;
		capacity = nsamples;
		bytes = new long[capacity];
		timestamps = new long[capacity];
		durations = new long[capacity];
	}
	
	public void clear() {
		
		for (int i = 0; i < capacity; ++i) {
			this.bytes[i] = 0;
			this.timestamps[i] = 0;
			this.durations[i] = 0;
		}
	}
	
	public void add(long number_of_bytes, long timestamp) {
		
		// nsamples must be positive. With a capacity of 3, writes go to slots 0, 1, 2 and then 0
		// again, replacing the oldest sample.
		int index = (lastIndex + 1) % capacity;
		bytes[index] = number_of_bytes;
		
		timestamps[index] = timestamp;
		// The first sample gets 2000 ms; later samples get the gap since the previous one, so
		// timestamps 5000 then 5500 give 500. clear() leaves lastIndex and lastTime unchanged.
		durations[index] = (lastIndex < 0) ? 2000 : (timestamp - lastTime);
		lastTime = timestamp;
		
		lastIndex = index;
	}
}
