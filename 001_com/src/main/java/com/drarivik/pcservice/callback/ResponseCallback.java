package com.drarivik.pcservice.callback;

/**
 * Gives PcServiceDispatcher.connectDevice the connect result when the loaded transverter leaves
 * it to the caller (returns -1).
 */
public interface ResponseCallback {
	int getConnectResult(String ip, String identity);
}
