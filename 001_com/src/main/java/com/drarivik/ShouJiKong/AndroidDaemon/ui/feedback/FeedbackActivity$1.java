package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.content.Intent;
import android.view.View;

/**
 * Opens the online-consult page in QQWebActivity, passing the address in the "url" extra.
 */
class FeedbackActivity$1 implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackActivity$1(FeedbackActivity feedbackactivity)
    {
        activity = feedbackactivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, QQWebActivity.class);
        intent.putExtra("url", "http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=XzgwMDA0MDAxOV8yNDQyMjFfODAwMDQwMDE5XzJf");
        activity.startActivity(intent);
    }
}
