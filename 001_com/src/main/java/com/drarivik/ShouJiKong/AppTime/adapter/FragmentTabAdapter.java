package com.drarivik.ShouJiKong.AppTime.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the Fragment instances in the given list, which is held by reference rather than
 * copied.
 */
public class FragmentTabAdapter extends BaseFragmentPagerAdapter {
    
    
    private ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> lstFragment) {
        super(fm);
        this.fragments = lstFragment;
    }

    @Override
    public Fragment createItem(int position) {
        // Returns the stored instance itself, not a new fragment.
        Fragment fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Only delegates to the base class, so its position rules apply unchanged.
        return super.getItemPosition(object);
    }

}
