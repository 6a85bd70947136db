package com.drarivik.transfer.kmq;

/**
 * Both callbacks are invoked on the main thread through ResultHandler.
 */
public interface ConnectListener {

	void onSuccess(String localAddress);

	void onFailure();
}
