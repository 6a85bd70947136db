package com.drarivik.export_jar.session;

/**
 * Receives one call when a session is created and one when it is closed.
 */
public interface SessionCallback {
	void onSessionCreate();
	void onSessionClose();
}
