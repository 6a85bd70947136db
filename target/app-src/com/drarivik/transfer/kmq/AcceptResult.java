package com.drarivik.transfer.kmq;

public enum AcceptResult {
	FAILED("failed"), WAIT("wait"), TRUST("trust"), ALLOW("allow"), DENY("deny"), TIMEOUT(
			"timeout"), SDCARD_UNMOUNTED("sdcard_unmounted"), SDCARD_VOLUME_NOT_ENOUGH(
			"sdcard_volumn_not_enough"), BUSY("busy"), BUSY_FOR_RECEIVING_FILES(
			"busy_for_receiving_files"), BUSY_FOR_SENDING_FILES(
			"busy_for_sending_files");

	private String value;

	private AcceptResult(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive. Null, unknown strings and "failed" itself all yield
	 * FAILED, and the SDCARD_VOLUME_NOT_ENOUGH string must stay exactly as written.
	 */
	public static AcceptResult fromValue(String value) {
		if (value != null) {
			if (value.equals("wait")) {
				return WAIT;
			} else if (value.equals("trust")) {
				return TRUST;
			} else if (value.equals("allow")) {
				return ALLOW;
			} else if (value.equals("deny")) {
				return DENY;
			} else if (value.equals("timeout")) {
				return TIMEOUT;
			} else if (value.equals("sdcard_unmounted")) {
				return SDCARD_UNMOUNTED;
			} else if (value.equals("sdcard_volumn_not_enough")) {
				return SDCARD_VOLUME_NOT_ENOUGH;
			} else if (value.equals("busy")) {
				return BUSY;
			} else if (value.equals("busy_for_receiving_files")) {
				return BUSY_FOR_RECEIVING_FILES;
			} else if (value.equals("busy_for_sending_files")) {
				return BUSY_FOR_SENDING_FILES;
			}
		}
		return FAILED;
	}
}
