package com.drarivik.transfer.transfer.mainactivities.localmedia.util;

import android.support.v4.app.Fragment;

/**
 * One tab of the media picker: the fragment class it shows and its title.
 */
public class FragmentCreator {
    private final Class<? extends Fragment> fragmentClass;
    private final int titleResId;

    public FragmentCreator(Class<? extends Fragment> fragmentClass, int titleResId) {
        this.fragmentClass = fragmentClass;
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    /** A new instance of the tab's fragment. */
    public Fragment newInstance() {
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + fragmentClass.getName(), e);
        }
    }
}
