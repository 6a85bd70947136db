/*
 * IkmqCallback with do-nothing handlers: OnState and OnFileCallback return 0, and OnCmdCallback
 * returns null.
 */
package com.norlelio;

public class SimpleKmqCallback implements IkmqCallback {
	public int OnState(int state) {
		return 0;
	}
	
	public int OnFileCallback(String fileName, String fileSize,
			String arg, int code, int percent) {
		return 0;
	}
	
	public String OnCmdCallback(String str) {
		return null;
	}
}
