package com.drarivik.transfer.kmq;

/**
 * Answers a command the peer sent over a KMQClient's service; the returned text is the reply.
 */
public interface CmdCallback {
	String onCommand(String deviceId, String command);
}
