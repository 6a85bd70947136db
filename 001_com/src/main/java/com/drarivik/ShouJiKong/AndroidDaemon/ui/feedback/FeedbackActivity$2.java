package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

/**
 * Title-bar click handler that returns through backToProview.
 */
class FeedbackActivity$2 implements View.OnClickListener {

	final FeedbackActivity activity;

	FeedbackActivity$2(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	@Override
	public void onClick(View view) {
		activity.backToProview();
	}
}
