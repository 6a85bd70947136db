/*
 * Click handler that returns from the feedback screen by calling the activity's backToProview on
 * each click.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final FeedbackActivity activity;

	BackClickListener(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	@Override
	public void onClick(View view) {
		activity.backToProview();
	}
}
