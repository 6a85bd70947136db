package com.drarivik.transfer.kmq;

public enum OperationStatus {
	/**
	 * FAILED maps to "fail", not the "failed" used by AcceptResult.
	 */
	SUCCESS("success"), STOP("stop"), FAILED("fail");

	private String value;

	private OperationStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
