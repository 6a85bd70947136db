package com.drarivik.transfer.kmq.server;

/**
 * Told each file event the KMQ server reports for a service.
 */
public interface KmqServerEventListener {
	void onEvent(String category, FileCallbackEvent event, String filePath, Long doneBytes, Long totalBytes);
}
