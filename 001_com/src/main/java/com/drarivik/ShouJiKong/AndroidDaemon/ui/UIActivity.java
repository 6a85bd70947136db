package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchFragment;

/**
 * Screen that hosts the view named by the ViewId in its BasicActivity.VIEW_ID extra: for
 * ViewId.APP_SEARCH the search page (SearchFragment). Key events reach the hosted view first, so
 * back returns from search results to the hot words before it closes the screen. An id that names
 * no view closes the screen.
 */
public class UIActivity extends BasicActivity {

	private BasicFragment mView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = createView(getIntent().getIntExtra(VIEW_ID, -1));
		if (mView == null) {
			finish();
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mView)
				.commitAllowingStateLoss();
	}

	private BasicFragment createView(int viewId) {
		switch (viewId) {
		case ViewId.APP_SEARCH:
			return new SearchFragment();
		default:
			return null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mView != null && mView.handleKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
