/*
 * Builds the recommendation pager's four pages once in the constructor. Each gets its tab index, 0
 * to 3, and the given appType as catalog id. For each slot it first asks the FragmentManager for a
 * fragment tagged makeFragmentTag(resId, index). A found fragment is configured and reused;
 * otherwise a new one is created. createItem and getCount serve from this fixed list, and
 * setPageTab passes an index to that page's setPageIndex.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.game.CatalogFragment;

import java.util.ArrayList;

/**
 * 推荐页面的Adapter(ViewPage)
 */
public class RecommendationPagerAdapter extends BaseFragmentPagerAdapter {
    public static final String TAG = RecommendationPagerAdapter.class.getSimpleName();
    /**
     * Fixed at four entries after construction; list order equals tab index.
     */
    private ArrayList<BaseFragment> pages;
    public RecommendationPagerAdapter(FragmentManager fm, int resId, int appType) {
        super(fm);
        this.pages = new ArrayList<BaseFragment>();
        
        // 已存在的子页面优先复用，否则新建
        Fragment timeLinePage = fm.findFragmentByTag(makeFragmentTag(resId, 0));
        TimeLineFragment timeLineFragment = null;
        if(timeLinePage != null){
            timeLineFragment = (TimeLineFragment)timeLinePage;
        }else{
            timeLineFragment = new TimeLineFragment();
        }
        // Every construction attaches a new BannerView, reused fragments included.
        timeLineFragment.setBannerManager(new BannerView());
        timeLineFragment.setTabIndex(0);
        timeLineFragment.setCatalogId(appType);
        pages.add(timeLineFragment);
        // -------------------------------------------------
        Fragment androidPage = fm.findFragmentByTag(makeFragmentTag(resId, 1));
        CatalogFragment androidCatalogFragment = null;
        if(androidPage != null){
            androidCatalogFragment = (CatalogFragment)androidPage;
        }else{
            androidCatalogFragment = new CatalogFragment();
        }
        androidCatalogFragment.setTabIndex(1);
        androidCatalogFragment.setCatalogId(appType);
        pages.add(androidCatalogFragment);
        // -------------------------------------------------
        Fragment weiboShoujikongPage = fm.findFragmentByTag(makeFragmentTag(resId, 2));
        RecommendationListFragment weiboShoujikongListFragment = null;
        if(weiboShoujikongPage != null){
            weiboShoujikongListFragment = (RecommendationListFragment)weiboShoujikongPage;
        }else{
            weiboShoujikongListFragment = new RecommendationListFragment();
        }
        weiboShoujikongListFragment.setTabIndex(2);
        weiboShoujikongListFragment.setCatalogId(appType);
        pages.add(weiboShoujikongListFragment);
       // -------------------------------------------------
        Fragment downloadingPage = fm.findFragmentByTag(makeFragmentTag(resId, 3));
        // The fully qualified name is needed because the imported CatalogFragment from ui.game
        // already owns the simple name.
        com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogFragment catalogFragment = null;
        if(downloadingPage != null){
            catalogFragment = (com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogFragment)downloadingPage;
        }else{
            catalogFragment = new com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogFragment();
        }
        catalogFragment.setTabIndex(3);
        catalogFragment.setCatalogId(appType);
        pages.add(catalogFragment);
    }

    public void setPageTab(int index){
        // pages.get runs before the checks, so an index outside 0 to 3 throws
        // IndexOutOfBoundsException. Valid indexes pass their own value to setPageIndex.
        BaseFragment fragment = pages.get(index);
        if(index == 0){
               fragment.setPageIndex(0);
        }else if(index == 1){
            fragment.setPageIndex(1);
        }else if(index == 2){
            fragment.setPageIndex(2);
        }else if(index == 3){
            fragment.setPageIndex(3);
        }
    }

    @Override
    public Fragment createItem(int position) {
        // Always returns the instance built in the constructor, never a new fragment.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        // Always 4, matching the slots built in the constructor.
        return pages.size();
    }
}
