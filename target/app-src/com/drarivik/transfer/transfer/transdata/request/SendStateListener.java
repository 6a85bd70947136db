package com.drarivik.transfer.transfer.transdata.request;

/**
 * Receives changes in the send state as integer codes.
 */
public interface SendStateListener {
	public void onStateChanged(int state);
}
