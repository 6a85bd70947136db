/*
 * Runs a music query on its own thread, holding the processor's monitor so that overlapping
 * queries execute one at a time.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

class QueryThread extends Thread {
	final MusicProcessor processor;
	final boolean val$updateAllMedias;

	QueryThread(MusicProcessor instance, boolean flag) {
		super();
		processor = instance;
		val$updateAllMedias = flag;
	}

	@Override
	public void run() {
		synchronized (processor) {
			processor.doQueryMusic(val$updateAllMedias);
		}
	}
}
