package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.support.v4.view.ViewPager;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableIds;

/**
 * Moves the selected dot of FirstStartupGuideEx and starts its countdown once the last page shows.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    private final FirstStartupGuideEx guide;

    public GuidePageChangeListener(FirstStartupGuideEx guide) {
        this.guide = guide;
    }

    @Override
    public void onPageSelected(int position) {
        guide.currentPagePos = position;
        for (int i = 0; i < guide.imageViews.length; i++) {
            guide.imageViews[i].setBackgroundResource(i == position ? DrawableIds.guide_dot_selected : DrawableIds.guide_dot_normal);
        }
        if (position == guide.pageViews.size() - 1 && !guide.isCntDownStarted) {
            guide.isCntDownStarted = true;
            guide.startCntDownTimer();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
