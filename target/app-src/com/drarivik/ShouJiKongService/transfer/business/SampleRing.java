package com.drarivik.ShouJiKongService.transfer.business;

/**
 * A fixed ring of 80 slots in which head -1 means no sample yet.
 */
final class SampleRing {
	final SpeedMonitor owner;
	int capacity; /* capacity to hold samples */
	int head; /* the index of latest sample */
	long[] values; /* value of samples */
	long[] deltas; /* timestamp deltas of samples */
	long[] timestamps; /* timestamp of samples */
	long lastTime; /* timestamp of latest sample */
	public SampleRing( SpeedMonitor owner, int maxSamples ) {
		this.owner = owner;
		capacity = 0;
		head = -1;
		values = null;
		deltas = null;
		timestamps = null;
		lastTime = 0;
		
		capacity = 80;
		values = new long[80];
		timestamps = new long[80];
		deltas = new long[80];
	}
}
