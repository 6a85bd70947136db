/*
 * Drives a four-tab strip over a ViewPager: the constructor attaches a pager adapter, init hides
 * the pager and stops the first page's banner, and bindView inflates the tab row and shows the
 * pager again. Tab clicks only move the pager. The page-change listener then calls selectTab,
 * which updates the checked label, the adapter's page tab, a static intro flag on CatalogFragment
 * and a statistics event. Key events go to the current page's fragment when it is a BaseFragment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.helper.PageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.state.StateManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.TabController;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogFragment;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.List;

public class RecommendationTabs extends TabController
{
    /**
     * Created once by initAdapter. While it is null, refreshBanner does nothing and onKeyEvent
     * returns false.
     */
    protected RecommendationPagerAdapter adapter = null;
    
    /**
     * Holds the four tab labels in page order, so entry i is the label for pager page i. It stays
     * empty until bindView runs.
     */
    private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();
    private TextView tipView = null;

    public RecommendationTabs(ViewPager vp, FragmentActivity fa) {
        super(fa, vp);
        // Assigned before initAdapter, which passes getCurrentIndex() into the adapter
        // constructor.
        this.currentIndex = 18;
        initAdapter();
    }

    public void initAdapter() {
        // The guard makes repeated calls harmless: the adapter and listener are set only once.
        if (adapter == null) {
            adapter = new RecommendationPagerAdapter(activity.getSupportFragmentManager(),
                    viewPager.getId(),getCurrentIndex());
            viewPager.setAdapter(adapter);
            // Keeping as many offscreen pages as the adapter has keeps every page's fragment alive
            // while switching tabs.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void bindView(LinearLayout lv) {
        // Clears earlier children so binding again does not stack a second tab row.
        if (lv.getChildCount() > 0)
            lv.removeAllViews();

        LayoutInflater.from(activity).inflate(LayoutIds.recommendation_tabs, lv, true);

        View tv = lv.findViewById(IdRes.tab_first);
        // The tag is the page index that the tab click listener reads back, so the tabs map to
        // pages 0 to 3.
        tv.setTag(0);
        tv.setOnClickListener(tabClickListener);

        tv = lv.findViewById(IdRes.tab_second);
        tv.setTag(1);
        tv.setOnClickListener(tabClickListener);

        tv = lv.findViewById(IdRes.tab_third);
        tv.setTag(2);
        tv.setOnClickListener(tabClickListener);
        
        tv = lv.findViewById(IdRes.tab_fourth);
        tv.setTag(3);
        tv.setOnClickListener(tabClickListener);

        // Cleared and refilled in the same order as the tags above, keeping label i aligned with
        // page i.
        tabViews.clear();
        tabViews.add((CheckedTextView) lv.findViewById(IdRes.tab_first_text));
        tabViews.add((CheckedTextView) lv.findViewById(IdRes.tab_second_text));
        tabViews.add((CheckedTextView) lv.findViewById(IdRes.tab_third_text));
        tabViews.add((CheckedTextView) lv.findViewById(IdRes.tab_fourth_text));
        
        tipView = (TextView) lv.findViewById(IdRes.tab_tip); 
        tipView.setVisibility(View.GONE);

        // Syncs the checked label with whatever page the pager already shows.
        selectTab(viewPager.getCurrentItem());
        
        // Shows the pager that init hid.
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void init() {
        viewPager.setVisibility(View.GONE);

        // When the stored flag is nonzero, pending face image requests are cancelled. The flag is
        // then set to 1, so every later init cancels them.
        int isFirst = AppSettings.getInt("isfirstclear");
        if (isFirst != 0) {
            FaceImageManager.getInstance().cancelPendingRequests();
        }

        AppSettings.setInt("isfirstclear", 1);

        refreshBanner();
    }

    @Override
    public void onShow() {
        reportPageView();
    }

    public void reportPageView() {
        int index = getCurrentIndex();
        AppRequestManager.getInstance().cancelByView(index);
        StateManager.getInstance().setCurrentView(index);
        PageHelper.setCurrentView(index);
    }

    final void selectTab(int index) {
        // Before bindView fills tabViews the list is empty, so the call does nothing.
        if (index < tabViews.size()) {
            adapter.setPageTab(index);

            // Leaving page 0 stops its banner from switching on its own.
            if(index != 0)
                refreshBanner();
            
            // Unchecking all labels and then checking one leaves exactly one label checked.
            for (CheckedTextView ctv : tabViews) {
                ctv.setChecked(false);
            }
            tabViews.get(index).setChecked(true);
            
            // Static flag, so it is shared by all CatalogFragment instances. Only the fourth tab
            // turns it on.
            if (index == 3) {
                CatalogFragment.showIntro = true;
            } else {
                CatalogFragment.showIntro = false;
            }
            
            reportTab(index);
        }
    }

    // Sends the statistics event for the selected tab
    private void reportTab(int index) {
        // Example: index 3 sends "3_" plus the section, fourth title and subtitle joined by
        // underscores, with area 1300. Indexes 0 to 2 use "2_" and two parts, and other indexes
        // send nothing.
        if (index == 0) {
            sendStat("2_" + getStringById(StringRes.tab_section_title) + "_" + getStringById(StringRes.tab_first_title), 
                    1000);
        } else if (index == 1) {
            sendStat("2_" + getStringById(StringRes.tab_section_title) + "_" + getStringById(StringRes.tab_second_title), 
                    1100);
        } else if (index == 2) {
            sendStat("2_" + getStringById(StringRes.tab_section_title) + "_" + getStringById(StringRes.tab_third_title), 
                    1009);
        } else if (index == 3) {
            sendStat("3_" + getStringById(StringRes.tab_section_title) + "_" + getStringById(StringRes.tab_fourth_title) 
                    + "_" + getStringById(StringRes.tab_fourth_subtitle), 1300);
        }
    }

    private void sendStat(String tabname, int area) {
        // Only tabname and area vary between calls; the other fields are fixed values.
        Bundle param = new Bundle();
        param.putString("tabname", tabname);
        param.putInt("softid", 0);
        param.putInt("area", area);
        param.putString("apppage", "n");
        param.putString("content1", "n");
        param.putString("content2", "n");
        param.putInt("site", 0);
        param.putInt("action", 1);
        
        StatReporter.report(param);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            // Clicking the already-selected tab changes nothing. Otherwise selectTab runs through
            // onPageSelected, not from here.
            if (viewPager != null && viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // After binding, the pager's selection is what drives the tab state.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    
    // Stops the banner auto-switching on the first page
    private void refreshBanner() {
        if(adapter != null && adapter.getCount() > 0) {
            // Looks up the page 0 fragment via createItem. Only a TimeLineFragment with a non-null
            // banner is affected.
            android.support.v4.app.Fragment fragment = adapter.createItem(0);
            if(fragment != null && fragment instanceof TimeLineFragment) {
                BannerView mBannerManager = ((TimeLineFragment)fragment).getBannerManager();
                if(mBannerManager != null) {
                    mBannerManager.stopAutoSwitch();
                }
            }
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Returning false reports the key as unhandled.
        if (adapter == null)
            return false;

        int index = getCurrentPage();

        // Forwards the event to the current page's fragment, and that fragment's answer becomes
        // the result.
        Fragment fragmnet = adapter.createItem(index);
        if (fragmnet != null && fragmnet instanceof BaseFragment) {
            return ((BaseFragment) fragmnet).onKeyEvent(event);
        }

        return false;
    }

}
