package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 * Version of the callbacks the host offers a loaded component.
 */
public interface ICallbackVersion {
	int version();
}
