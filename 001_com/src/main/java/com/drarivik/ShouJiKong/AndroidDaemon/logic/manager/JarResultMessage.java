package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Payload of a what==0 JarManager message: the finished download's result.
 */
class JarResultMessage {
	final JarManager owner;
	public JarCallback callback;
	public String url;
	public Response response;

	JarResultMessage(JarManager owner) {
		this.owner = owner;
	}
}
