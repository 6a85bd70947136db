package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

/**
 * Payload of a what==1 JarManager message: a progress/state change of a download.
 */
class JarStateMessage {
	final JarManager owner;
	public JarCallback callback;
	public String url;
	public int state;
	public long downloaded;
	public long total;

	JarStateMessage(JarManager owner) {
		this.owner = owner;
	}
}
