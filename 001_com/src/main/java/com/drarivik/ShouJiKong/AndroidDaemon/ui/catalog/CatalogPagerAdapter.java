/*
 * Supplies the three catalog tab pages to the ViewPager of a SubcatalogActivity. The constructor
 * fills a fixed list with one SubcatalogFragment per page. For each page it reuses a fragment the
 * FragmentManager already holds under that page's tag, or otherwise asks the activity to create
 * one. createItem returns entries from this list, titles come from the activity's tabTitles, and
 * refreshAll lets the tab listener call onShow on every page at once.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

class CatalogPagerAdapter extends BaseFragmentPagerAdapter {
	
	final SubcatalogActivity activity;
	/**
	 * The index equals the page position, 0 to 2; entries are added once in the constructor and
	 * are never replaced.
	 */
	private ArrayList<SubcatalogFragment> fragments = new ArrayList<SubcatalogFragment>();

	public CatalogPagerAdapter(SubcatalogActivity activity, FragmentManager fm, final SubcatalogActivity owner) {
		super(fm);
		this.activity = activity;
		String tag;
		Fragment fragment;
		// Reusing a fragment found under this tag keeps a page that the FragmentManager restored
		// after recreation from being paired with a second, fresh instance.
		tag = makeFragmentTag(activity.viewPager.getId(), 0);
		fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fragments.add((SubcatalogFragment) fragment);
		} else {
			fragments.add(activity.createPageFragment(0, owner));
		}

		tag = makeFragmentTag(activity.viewPager.getId(), 1);
		fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fragments.add((SubcatalogFragment) fragment);
		} else {
			fragments.add(activity.createPageFragment(1, owner));
		}

		tag = makeFragmentTag(activity.viewPager.getId(), 2);
		fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fragments.add((SubcatalogFragment) fragment);
		} else {
			fragments.add(activity.createPageFragment(2, owner));
		}
	}

	public void refreshAll(int position) {
		if (fragments != null) {
			int size = fragments.size();
			for (int i = 0; i < size; i++) {
				SubcatalogFragment f = fragments.get(i);
				if(f != null) {
					f.onShow();
				}
			}
		}
	}

	private Fragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public Fragment createItem(final int position) {
		SubcatalogFragment f = (SubcatalogFragment) getFragment(position);
		return (f == null) ? null : f;
	}

	@Override
	public CharSequence getPageTitle(final int pos) {
		// Upper-casing with Locale.ENGLISH gives the same titles whatever the device locale. The
		// modulo wraps pos, for example pos 4 with three titles gives index 1.
		return SubcatalogActivity.tabTitles[pos % SubcatalogActivity.tabTitles.length].toUpperCase(Locale.ENGLISH);
	}

	public int getCount() {
		return SubcatalogActivity.tabTitles.length;
	}
}
