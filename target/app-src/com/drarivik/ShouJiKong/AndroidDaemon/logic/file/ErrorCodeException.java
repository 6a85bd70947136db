package com.drarivik.ShouJiKong.AndroidDaemon.logic.file;

/**
 * Carries an int code with the message; the code is fixed at construction.
 */
public class ErrorCodeException extends Exception {

	private static final long serialVersionUID = 3144068890739019483L;

	private int code = 0;
	public ErrorCodeException(String detailMessage, int code) {
		super(detailMessage);
		this.code = code;
	}

	public ErrorCodeException(String detailMessage, Throwable throwable, int code) {
		super(detailMessage, throwable);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
