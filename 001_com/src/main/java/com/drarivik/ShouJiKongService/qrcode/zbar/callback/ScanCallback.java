package com.drarivik.ShouJiKongService.qrcode.zbar.callback;

/**
 * Result of a QR scan: the decoded text, or the camera could not be opened.
 */
public interface ScanCallback {
	void onScanSucces(String result);

	void onPermissionForbidden();
}
