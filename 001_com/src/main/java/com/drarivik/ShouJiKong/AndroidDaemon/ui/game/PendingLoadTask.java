package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;

import java.util.HashMap;

/**
 * First load of the catalog page: shows the loading state and asks for both catalog lists, the
 * normal one (task 68) and the other one (task 69); the page switches once both have answered.
 */
class PendingLoadTask implements Runnable {
	final CatalogFragment fragment;

	PendingLoadTask(CatalogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.showLoading();
		fragment.normalRequested = false;
		fragment.otherRequested = false;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("catalog", 1000);
		AppManager.getInstance().loadImageWithParams(fragment.catalogId, fragment, 68, params);
		AppManager.getInstance().loadImageWithParams(fragment.catalogId, fragment, 69, params);
	}
}
