package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 * Lets a loaded component write to the host's log (levels 0 verbose to 4 error).
 */
public interface ILogCallback {
	void log(int level, String subTag, String content);
}
