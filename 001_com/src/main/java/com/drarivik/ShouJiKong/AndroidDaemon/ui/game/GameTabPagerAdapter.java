/*
 * Pager adapter that builds the recommend, catalog and ranking fragments once, in that order, and
 * fixes their pages at positions 0, 1 and 2. Fragments already held by the FragmentManager under
 * the tag for (id, position) are reused. New instances are created only when none is found. Either
 * way, each fragment is then given its tab or type index and the category id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;

import java.util.ArrayList;

public class GameTabPagerAdapter extends BaseFragmentPagerAdapter {
	
	public static final String TAG = GameTabPagerAdapter.class.getSimpleName();
	
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	public GameTabPagerAdapter(FragmentManager fm, int id, int categoryId) {
		super(fm);
		
		// 添加游戏推荐界面Fragment
		GameRecommendFragment recommend_fg = null;
		// Reusing the restored fragment keeps one instance per page. If another fragment type is
		// stored under this tag, the cast throws ClassCastException.
		Fragment fragment = fm.findFragmentByTag(makeFragmentTag(id, 0));
        if (fragment != null) {
        	recommend_fg = (GameRecommendFragment) fragment;
        } else {
        	recommend_fg = new GameRecommendFragment();
        }
        
        // These settings run on reused fragments too, so a restored page gets the current
        // categoryId.
        recommend_fg.setTabIndex(0);
        recommend_fg.setCatalogId(categoryId);
		fragments.add(recommend_fg);
		
		// 添加游戏分类界面Fragment
		GameCatalogFragment catalog_fg = null;
		Fragment fragment1 = fm.findFragmentByTag(makeFragmentTag(id, 1));
		if (fragment1 != null) {
			catalog_fg = (GameCatalogFragment) fragment1;
		} else {
			catalog_fg = new GameCatalogFragment();
		}
		
		catalog_fg.setType(1);
		catalog_fg.setCategoryId(categoryId);
		fragments.add(catalog_fg);
		
		// 添加游戏排行界面Fragment
		GameTopTenFragment top_fg = null;
		Fragment fragment2 = fm.findFragmentByTag(makeFragmentTag(id, 2));
		if (fragment2 != null) {
			top_fg = (GameTopTenFragment) fragment2;
		} else {
			top_fg = new GameTopTenFragment();
		}
		
		top_fg.setContentType(2);
		top_fg.setCatalogId(categoryId);
		fragments.add(top_fg);
	}
	
	/**
	 * Positions 0 to 2 set a page index equal to the position. Any other position throws
	 * IndexOutOfBoundsException in fragments.get, because the list holds exactly three fragments.
	 */
	public void selectPage(int position) {
		BaseFragment fg = fragments.get(position);
		if(position == 0){
			fg.setPageIndex(0);
		} else if(position == 1){
			fg.setPageIndex(1);
		} else if(position == 2){
			fg.setPageIndex(2);
		}
	}

	@Override
	public Fragment createItem(int position) {
		// The prebuilt instance is returned, so a position always maps to the same fragment
		// object.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
