package com.drarivik.pcservice;

public enum ResultCode {
	OK(0),
	UNINITIALIZED(-1),
	ERROR(-2),
	TIMEOUT(-3),
	UNKNOWN(-99);

	private int code;

	ResultCode(int code) {
		this.code = code;
	}

	/**
	 * Codes without a constant, for example 7, map to UNKNOWN.
	 */
	public static ResultCode fromCode(int code) {
		ResultCode ret = UNKNOWN;
		switch (code) {
			case 0:
				ret = OK;
				break;
			case -1:
				ret = UNINITIALIZED;
				break;
			case -2:
				ret = ERROR;
				break;
			case -3:
				ret = TIMEOUT;
				break;
			default:
				break;
		}

		return ret;
	}
}
