package com.drarivik.transfer.kmq.server;

/**
 * A line of the KMQ server's notify socket: a received file began, moved on, ended, was cancelled
 * or failed, or its original name was told.
 */
public enum FileCallbackEvent {
	UNKNOWN, BEGIN, UPDATE, END, CANCEL, ERROR, ORIGIN_NAME
}
