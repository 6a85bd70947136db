package com.drarivik.export_jar.dsm.backup.bean;

public class BackupResponse {

	public static final int ERRORCODE_OK = 0;
	public static final int ERRORCODE_INPROGRESS = 1;
	public static final int ERRORCODE_UNKNOWN_ERROR = 2;

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_CANCEL = 2;

	private int errorCode;
	private int result;
	private String message;

	public BackupResponse() {
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
