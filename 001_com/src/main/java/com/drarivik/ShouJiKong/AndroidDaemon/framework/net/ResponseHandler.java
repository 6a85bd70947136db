package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

/**
 * What the HTTP connector reports to the task it runs while bytes go out (type 0) or come in
 * (type 1).
 */
public interface ResponseHandler {
	void onStateChange(int type, long offset, long length);
}
