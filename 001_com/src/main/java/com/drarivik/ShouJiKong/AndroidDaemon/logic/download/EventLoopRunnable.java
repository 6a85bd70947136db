/*
 * Thread body that runs the owning SelfAppEventEngine's processEvents loop.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

class EventLoopRunnable implements Runnable {
		final SelfAppEventEngine owner;
		
		EventLoopRunnable(SelfAppEventEngine owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.processEvents();
		}
	}
