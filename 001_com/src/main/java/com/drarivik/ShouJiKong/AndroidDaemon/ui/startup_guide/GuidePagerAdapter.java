package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.ShouJiKong.AndroidDaemon.ResourceIds;

/**
 * Pages of FirstStartupGuideEx; the enjoy button on a page closes the guide.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final FirstStartupGuideEx guide;

    public GuidePagerAdapter(FirstStartupGuideEx guide) {
        this.guide = guide;
    }

    @Override
    public int getCount() {
        return guide.pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = guide.pageViews.get(position);
        View enjoy = page.findViewById(ResourceIds.btn_enjoy_cnt_down);
        if (enjoy != null) {
            enjoy.setOnClickListener(guide.Button_OnClickListener);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
