package com.drarivik.transfer.kmq.server;

/**
 * A line of the KMQ server's notify socket: a received file began, moved on, ended, was cancelled
 * or failed, or its original name was told. The ordinal is the stage code receive listeners get
 * (1 data, 2 end, 3 cancel, 4 error).
 */
public enum FileCallbackEvent {
	BEGIN, UPDATE, END, CANCEL, ERROR, ORIGIN_NAME, UNKNOWN
}
