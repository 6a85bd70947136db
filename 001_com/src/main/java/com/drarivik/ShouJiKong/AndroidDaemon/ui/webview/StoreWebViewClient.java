/*
 * Follows page loads for the hosting WebViewFragment. On start it records the URL, sorts it as
 * home (0), detail (1) or other (2), and refreshes the title. On error it stores the code. On
 * finish it shows either the page or the no-network retry view. Links with the app's custom scheme
 * are consumed instead of loaded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;

import java.util.HashMap;

class StoreWebViewClient extends WebViewClient {
	final WebViewFragment host;

	StoreWebViewClient(WebViewFragment host) {
		this.host = host;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.startsWith("acmeapp://www.acmeapp.example")) {
			if (!url.contains("appId=")) {
				// 默认走通用协议
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("dataString", url);
				params.put("fromOwnWebView", "true");
			}
			// Returning true keeps the WebView from navigating to the custom-scheme URL, whether
			// or not it carries appId.
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		host.url = url;
		if (url.startsWith("http://app.acme.example/android/store/index.html")) {
			host.pageType = 0;
			host.errorFlag = 0;
		} else if (url
				.startsWith("http://app.acme.example/android/store/detail.html")) {
			host.pageType = 1;
			host.errorFlag = 0;
		} else {
			// Other pages leave errorFlag at its previous value.
			host.pageType = 2;
		}
		host.refreshTitle();

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		host.errorCode = errorCode; // 在结束时判断
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (host.needBack) {
			host.needBack = false;
		}
		// The WebViewClient ERROR_* codes are negative. loadPage resets errorCode to 0, so only
		// errors from the current load count here.
		if (host.errorCode < 0
				|| !NetworkUtils.isNetworkAvailable(host.getActivity())) {
			host.showNoNetwork();
		} else {
			host.loadingView.setVisibility(View.INVISIBLE);
			host.retryView.hide();
			if (host.webView != null)
				host.webView.setVisibility(View.VISIBLE);
		}
	}

}
