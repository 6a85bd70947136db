package com.drarivik.ShouJiKong.AppTime.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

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
        return fragments.get(position);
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

    /** Ids for inner pagers whose layout id another pager in the window already holds. */
    private static int nextPagerId = 0x00F00000;

    /**
     * The activity's fragment manager finds a page's container by its id in the whole window, and
     * pages of two inner pagers with one id would all land in the first: the later pager takes an
     * id of its own before its pages are added.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if (container.getRootView().findViewById(container.getId()) != container) {
            container.setId(nextPagerId++);
        }
    }

    /**
     * A pager inside a page of another pager shares the activity's fragment manager (support-v4
     * r7 has no child managers): while that manager runs the outer pages, the inner pages just
     * committed are run by the same pass, which takes up actions committed meanwhile.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (IllegalStateException e) {
            if (!String.valueOf(e.getMessage()).startsWith("Recursive entry")) {
                throw e;
            }
        }
    }

}
