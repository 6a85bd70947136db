/*
 * Holds a list row's card view and its progress button for reuse.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

public class SearchRecommendationViewHolder {
    public View                         itemView;
    public SearchRecommendationCardItemView    cardView;
}
