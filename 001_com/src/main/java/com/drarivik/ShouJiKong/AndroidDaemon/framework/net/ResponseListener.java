package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

/**
 * Told by an HTTP task how its request goes: state changes (0 start, 1 sending, 2 receiving,
 * 3 end) with byte counts, then the response.
 */
public interface ResponseListener {
	void onStateChange(int state, int requestId, long offset, long length);

	void onResult(int requestId, Response response);
}
