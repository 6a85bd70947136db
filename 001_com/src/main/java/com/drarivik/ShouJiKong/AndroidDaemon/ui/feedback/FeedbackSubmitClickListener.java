/*
 * Checks and sends the feedback form. Content and contact must each be non-blank and the network
 * must be available; otherwise the matching toast is shown and nothing is sent. When all checks
 * pass, the listener disables the submit control, reports both texts and shows a success toast. It
 * then clears the fields and leaves the screen through backToProview.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.report.ReportTextUtil;

class FeedbackSubmitClickListener implements View.OnClickListener {

	final FeedbackActivity activity;

	FeedbackSubmitClickListener(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	@Override
	public void onClick(View view) {
		// Both fields count as empty when blank or whitespace-only, so "  " gives the
		// content-empty toast. Content is checked before contact, so only one toast appears per
		// click.
		if (activity.mContentText.getText().toString().equals("")
				|| activity.mContentText.getText().toString().trim().equals(""))
			BasicActivity.showToast(StringRes.feedback_content_empty, Toast.LENGTH_SHORT);
		else if (activity.mContactText.getText().toString().equals("")
				|| activity.mContactText.getText().toString().trim().equals(""))
			BasicActivity.showToast(StringRes.feedback_contact_empty, Toast.LENGTH_SHORT);
		else if (NetworkUtils.isNetworkAvailable(activity)) {
			activity.mSubmitText.setText(StringRes.feedback_submitting);
			// The layout is made unclickable and given the disabled background before reporting,
			// marking the submit as in progress.
			activity.mSubmitLayout.setClickable(false);
			activity.mSubmitLayout
					.setBackgroundResource(DrawableRes.feedback_submit_disabled);
			// Each text is normalized, and every '&' becomes a space. Contact is passed first and
			// content second.
			StatReporter.reportFeedback(
					ReportTextUtil.normalize(
							activity.mContactText.getText().toString())
							.replace('&', ' '), ReportTextUtil.normalize(
							activity.mContentText.getText().toString())
							.replace('&', ' '));
			// The success toast follows the report call directly; no result from it is checked
			// here.
			BasicActivity.showToast(StringRes.feedback_submit_success, Toast.LENGTH_SHORT);
			// The fields are cleared only after the report has read their text.
			activity.mContentText.setText("");
			activity.mContactText.setText("");
			activity.backToProview();
		}
		else
			BasicActivity.showToast(StringRes.network_unavailable, Toast.LENGTH_SHORT);
	}
}
