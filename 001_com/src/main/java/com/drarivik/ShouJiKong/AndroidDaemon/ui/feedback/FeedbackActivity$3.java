package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

/**
 * Title-bar click handler. Like the back key, it calls backToProview.
 */
class FeedbackActivity$3 implements View.OnClickListener {

	final FeedbackActivity activity;

	FeedbackActivity$3(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	@Override
	public void onClick(View view) {
		activity.backToProview();
	}
}
