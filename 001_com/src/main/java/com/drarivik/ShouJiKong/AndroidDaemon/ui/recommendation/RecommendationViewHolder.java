/*
 * Plain holder of public references to a card item view, a tag item view and a container view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.view.View;

public class RecommendationViewHolder {

    public RecommendationCardItemView cardView;
    public RecommendationTagItemViewNew tagView;
    public View container;

}
