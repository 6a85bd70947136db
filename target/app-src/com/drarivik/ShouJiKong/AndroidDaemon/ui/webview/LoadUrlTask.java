package com.drarivik.ShouJiKong.AndroidDaemon.ui.webview;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

final class LoadUrlTask implements Runnable {
	private final WeakReference<WebView> viewRef;
	private String url;
	protected LoadUrlTask(WebView view, String url) {
		viewRef = new WeakReference<WebView>(view);
		this.url = url;
	}
	@Override
	public void run() {
		WebView view = viewRef.get();
		if (view != null) {
			try {
				view.loadUrl(url);
			} catch (Exception e) {
				// do nothing
			}
		}
	}
}
