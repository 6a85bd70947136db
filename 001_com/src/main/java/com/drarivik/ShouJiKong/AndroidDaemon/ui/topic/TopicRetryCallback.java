/*
 * Relays a retry request from a view to the topic activity it was built with, which reloads its
 * content through retryLoad.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;

class TopicRetryCallback implements RetryCallback {
	final TopicAppActivity activity;

	TopicRetryCallback(TopicAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRetry() {
		activity.retryLoad();
	}
}
