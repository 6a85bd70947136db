package com.drarivik.transfer.kmq;

/**
 * Carries one probe outcome and its listener from the worker thread to the main thread.
 */
class ConnectResult {
	boolean connected;
	String address;
	ConnectListener listener;
}
