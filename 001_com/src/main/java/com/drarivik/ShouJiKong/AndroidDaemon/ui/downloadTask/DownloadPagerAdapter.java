/*
 * Supplies the three pages of the download tab in a fixed order: upgrade page at 0, downloading
 * page at 1, uninstall page at 2. For each slot the constructor first asks the FragmentManager for
 * a fragment under the tag from makeFragmentTag(page, slot) and reuses it, so fragments the
 * manager already holds are not created twice. Only newly made pages receive the view id.
 * notifyPageToShow passes the visible index to every page, so each one decides for itself whether
 * to load or cancel work.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallActivity;

import java.util.ArrayList;

public class DownloadPagerAdapter extends BaseFragmentPagerAdapter {

	private ArrayList<PageFragment> fragments =
			new ArrayList<PageFragment>();
	
	public DownloadPagerAdapter(FragmentManager fm, int page, int viewId) {
		super(fm);

		Fragment fragment0 = fm.findFragmentByTag(makeFragmentTag(page, 0));
		if (fragment0 != null) {
			fragments.add((PageFragment)fragment0);
		} else {
			AppUpgradeFragment upgradeFragment = new AppUpgradeFragment();
			upgradeFragment.setViewId(viewId);
			fragments.add(upgradeFragment);
		}
		
		Fragment fragment1 = fm.findFragmentByTag(makeFragmentTag(page, 1));
		if (fragment1 != null) {
			fragments.add((PageFragment)fragment1);
		} else {
			DownloadingFragment downloadingFragment = new DownloadingFragment();
			downloadingFragment.setViewId(viewId);
			fragments.add(downloadingFragment);
		}

		Fragment fragment2 = fm.findFragmentByTag(makeFragmentTag(page, 2));
		if (fragment2 != null) {
			fragments.add((PageFragment)fragment2);
		} else {
			AppUninstallActivity appUninstallActivity = new AppUninstallActivity();
			appUninstallActivity.setViewId(viewId);
			fragments.add(appUninstallActivity);
		}
	}

	public void notifyPageToShow(int pageIndex) {		
		int count = getCount();
		for (int i=0; i<count; i++) {
			// createItem only reads the prebuilt list, so this loop never makes new fragments.
			PageFragment fragment = (PageFragment)createItem(i);
			if (fragment != null) {
				fragment.onPageToShow(pageIndex);
			}
		}
	}
	
	@Override
	public Fragment createItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
