package com.drarivik.ShouJiKongService.transfer.business;

public interface SpeedCallback {
	/**
	 * speed is the sum of sample values divided by 1000.
	 */
	public void onSpeed( long speed );
}
