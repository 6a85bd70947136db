package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.support.v4.app.Fragment;

/**
 * A page of DownloadPagerAdapter. Every page is told about each page change and can reload its
 * data.
 */
public abstract class PageFragment extends Fragment {

	/**
	 * pageId is the index of the page being shown, which may not be this one.
	 */
	abstract public void onPageToShow(int pageId);
	
	abstract public void initData();
}
