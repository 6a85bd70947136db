/*
 * Handles a click by passing the activity's mapPath and the activity itself to gotoSearchActivity,
 * then recording the click through logAction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import android.view.View;

class TopicSearchClickListener implements View.OnClickListener {
    final TopicAppActivity activity;

    TopicSearchClickListener(TopicAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.gotoSearchActivity(activity.mapPath, activity);
        activity.logAction("n", 16);
    }
}
