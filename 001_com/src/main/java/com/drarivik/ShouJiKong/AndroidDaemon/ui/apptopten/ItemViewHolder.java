/*
 * Per-row view holder kept as a row's tag: the card and its download button for app rows, the
 * TopicItem for header rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationCardItemView;

class ItemViewHolder {
    public RecommendationCardItemView cardView;
    public TopicItem topicItem;
    public View actionView;
}
