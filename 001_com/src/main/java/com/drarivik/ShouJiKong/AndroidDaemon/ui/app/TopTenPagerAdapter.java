/*
 * Builds a RecommendationFragment, an AppCatalogFragment and a TopTenAppFragment for positions 0
 * to 2 and hands them out by position. For each position, a fragment the FragmentManager already
 * holds under the tag for that position and viewId is reused instead of a new one being made. Each
 * fragment gets its position as its type and the shared catalogId. notifyFragment passes an index
 * to setPageIndex on the fragment at that index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;

import java.util.ArrayList;

public class TopTenPagerAdapter extends BaseFragmentPagerAdapter {

    public static final String TAG = TopTenPagerAdapter.class.getSimpleName();
    private ArrayList<BaseFragment> fragments;

    @Override
    public Fragment createItem(int position) {
        return getFragment(position);

    }

    public TopTenPagerAdapter(FragmentManager fm, int viewId, int catalogId) {
        super(fm);
        fragments = new ArrayList<BaseFragment>();
        // 推荐
        RecommendationFragment recommendationFragment = null;
        // A fragment found under this tag must be a RecommendationFragment, or the cast below
        // fails.
        Fragment fragment = fm.findFragmentByTag(makeFragmentTag(viewId, 0));

        if (fragment != null) {
            recommendationFragment = (RecommendationFragment)fragment;
        } else {
            recommendationFragment = new RecommendationFragment();
        }
        // The type must equal the position, because setPageIndex compares the index it receives
        // with it, and TopTenAppFragment only loads when the two match.
        recommendationFragment.setType(0);
        recommendationFragment.setCatalogId(catalogId);
        fragments.add(recommendationFragment);

        // 分类
        AppCatalogFragment appCatalogFragment = null;
        Fragment fragment2 = fm.findFragmentByTag(makeFragmentTag(viewId, 1));
        if (fragment2 != null) {
            appCatalogFragment = (AppCatalogFragment)fragment2;
        } else {
            appCatalogFragment = new AppCatalogFragment();
        }
        appCatalogFragment.setType(1);
        appCatalogFragment.setCatalogId(catalogId);
        fragments.add(appCatalogFragment);

        // 热门排行
        TopTenAppFragment toptenAppFragment = null;
        Fragment fragment3 = fm.findFragmentByTag(makeFragmentTag(viewId, 2));
        if (fragment3 != null) {
            toptenAppFragment = (TopTenAppFragment)fragment3;
        } else {
            toptenAppFragment = new TopTenAppFragment();
        }
        toptenAppFragment.setType(2);
        toptenAppFragment.setCatalogId(catalogId);
        fragments.add(toptenAppFragment);

    }

    /**
     * Each branch passes its own index, so for 0 to 2 this calls setPageIndex(index) on that page;
     * any other index makes fragments.get throw.
     */
    public void notifyFragment(int index) {
        BaseFragment fragment = fragments.get(index);
        if (index == 0) {
            fragment.setPageIndex(0);
        } else if (index == 1) {
            fragment.setPageIndex(1);
        } else if (index == 2) {
            fragment.setPageIndex(2);
        }
    }

    public BaseFragment getFragment(int position) {

        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();

    }

}
