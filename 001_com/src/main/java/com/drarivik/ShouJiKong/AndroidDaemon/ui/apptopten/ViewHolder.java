package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.app.AppBannerItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.app.RecommendSetLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationCardItemView;

/**
 * View holder of a NormalAppAdapter row: the card, banner or app-set view of the row, its section
 * title and the clickable download button (contentView).
 */
class ViewHolder {
    RecommendationCardItemView recommendView;
    AppBannerItemView bannerView;
    RecommendSetLayout setLayout;
    TextView tagView;
    View contentView;
}
