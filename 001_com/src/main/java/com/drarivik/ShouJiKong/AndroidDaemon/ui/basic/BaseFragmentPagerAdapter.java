/*
 * Supplies a ViewPager with fragments, creating each page on first use and afterwards detaching
 * and re-attaching it instead of rebuilding it. The pager calls startUpdate, then instantiateItem
 * and destroyItem, then finishUpdate. The instantiate and destroy calls share one pending
 * transaction, which finishUpdate commits and runs. Pages are found again through a tag built from
 * the container id and position, and setPrimaryItem keeps the menu and user-visible hint on the
 * current page only.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public abstract class BaseFragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	/**
	 * Opened on first need by instantiateItem or destroyItem and cleared by finishUpdate, so all
	 * page changes of one pager pass are committed together.
	 */
	private FragmentTransaction currentTransaction = null;
	/**
	 * The page last made primary; every other page has its menu and user-visible hint turned off.
	 */
	private Fragment currentFragment = null;

	public BaseFragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.PagerAdapter#startUpdate(android.view.ViewGroup
	 * )
	 */
	@Override
	public void startUpdate(ViewGroup container) {

	}

	/**
	 * Return the Fragment associated with a specified position.
	 * 
	 * @param position
	 * @return
	 */
	public abstract Fragment createItem(int position);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup
	 * , int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}

		// Do we already have this fragment?
		String name = makeFragmentTag(container.getId(), position);
		// A fragment detached by destroyItem still carries this tag, so it is re-attached here
		// instead of being rebuilt by createItem.
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			Logger.debug("NormalCatalogFragment", "Attaching item #" + position
					+ ": f=" + fragment);
			currentTransaction.attach(fragment);
		} else {
			fragment = createItem(position);
			Logger.debug("NormalCatalogFragment", "Adding item #" + position
					+ ": f=" + fragment);
			currentTransaction.add(container.getId(), fragment,
					makeFragmentTag(container.getId(), position));
		}
		// New or re-attached pages start hidden from menus and user hints until setPrimaryItem
		// picks them.
		if (fragment != currentFragment) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup
	 * , int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		currentTransaction.detach((Fragment) object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup
	 * , int, java.lang.Object)
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				currentFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			// Allows a commit after the host's state was saved, at the risk of losing this change
			// on restore; executePendingTransactions then applies it now rather than on a later
			// pass.
			currentTransaction.commitAllowingStateLoss();
			currentTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		// The adapter keeps no state of its own, so restoreState has nothing to read back.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * For example view id 12 and index 3 give "android:switcher:12:3"; the same pair must always
	 * yield the same tag for the lookup in instantiateItem to match.
	 */
	public static String makeFragmentTag(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}
}
