/*
 * Click handler that, like BackClickListener, leaves the feedback screen by calling backToProview
 * on every click.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

class TitleBackClickListener implements View.OnClickListener {

	final FeedbackActivity activity;

	TitleBackClickListener(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	@Override
	public void onClick(View view) {
		activity.backToProview();
	}
}
