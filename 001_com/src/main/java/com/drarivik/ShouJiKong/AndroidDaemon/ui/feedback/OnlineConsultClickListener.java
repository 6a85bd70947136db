/*
 * Click handler that starts QQWebActivity from the feedback activity, passing a fixed page address
 * as the "url" extra.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.content.Intent;
import android.view.View;

class OnlineConsultClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    OnlineConsultClickListener(FeedbackActivity feedbackactivity)
    {
        activity = feedbackactivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, QQWebActivity.class);
        // The key and the address are both fixed strings; renaming the key would need the reading
        // side to change too.
        intent.putExtra("url", "http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=XzgwMDA0MDAxOV8yNDQyMjFfODAwMDQwMDE5XzJf");
        activity.startActivity(intent);
    }
}
