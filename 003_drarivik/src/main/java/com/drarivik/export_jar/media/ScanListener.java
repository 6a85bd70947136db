/*
 * Callback that MediaFileScanner calls once, when a scan run ends, passing itself so the listener
 * can read the results.
 */
package com.drarivik.export_jar.media;

public interface ScanListener {
	void onScanFinished(MediaFileScanner scanner);
}
