package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.HashMap;

/**
 * An HttpTask described in request terms: request() sends it, onRequestStart runs first,
 * parseResponse reads the reply, and the POST, cache and reply-type choices come from
 * isPostRequest, shouldCache and getRequestType.
 */
public abstract class NetworkTask extends HttpTask {

	public void request(ResponseListener listener, boolean notifyProgress, int requestId,
			HashMap<String, Object> params) {
		send2(listener, notifyProgress, requestId, params);
	}

	/** Runs before the request is sent. */
	protected void onRequestStart() {
	}

	@Override
	protected void onPreExecute() {
		onRequestStart();
	}

	public abstract Object parseResponse(Response response, boolean online);

	@Override
	public Object handleResponse(Response response, boolean success) {
		return parseResponse(response, success);
	}

	/** Called with the finished response by subclasses that handle it themselves. */
	protected void onResponse(Response response) {
	}

	public boolean isPostRequest() {
		return false;
	}

	@Override
	public int getMethod() {
		return isPostRequest() ? 1 : 0;
	}

	public String getPostBody() {
		return null;
	}

	@Override
	public String getBody() {
		return getPostBody();
	}

	public boolean shouldCache() {
		return false;
	}

	@Override
	public boolean isCacheable() {
		return shouldCache();
	}

	public int getRequestType() {
		return 1;
	}

	@Override
	public int getResponseType() {
		return getRequestType();
	}

	public int getRetryCount() {
		return 0;
	}
}
