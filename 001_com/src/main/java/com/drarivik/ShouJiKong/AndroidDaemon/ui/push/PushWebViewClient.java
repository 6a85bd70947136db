/*
 * Routes a WebView's navigation for PushWebViewTemplateAct and switches the host between loading,
 * page and retry views as a page loads. Links with the app market prefix are handled in-app: appId
 * links open the detail page, and others are passed with their URL to another in-app page while
 * the host finishes. All other URLs get the default WebViewClient handling. onPageStarted records
 * mLastUrl, onReceivedError stores mErrorCode, and onPageFinished reads that code to choose
 * between the page and the retry view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;

import java.util.HashMap;
import java.util.Map;

class PushWebViewClient extends WebViewClient {
    final PushWebViewTemplateAct hostActivity;

    PushWebViewClient(PushWebViewTemplateAct activity) {
        super();
        hostActivity = activity;
    }

    /**
     * 带appId的链接打开app详情页，auto=1时自动下载；
     * 其他链接交给应用内页面打开。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        
        // Every link with this prefix returns true, so the WebView never loads it itself, even
        // when parsing the id fails.
        if (url.startsWith("appmarket://www.appmarket.example")) {
            if (url.contains("appId=")) {
                try {
                    // The id runs from just after appId= to the next & or to the end of the URL.
                    // For example, a query ending in appId=123&auto=1 gives 123 and turns on
                    // auto-install. With no & present, indexOf returns -1 and the substring runs
                    // to the end.
                    int indexStart = url.indexOf("appId=") + "appId=".length();
                    int indexEnd = url.indexOf("&", indexStart);
                    String appId = url.substring(indexStart,
                            indexEnd > 0 ? indexEnd : url.length());

                    AppDetailData data = new AppDetailData();
                    data.setAppId(Integer.valueOf(appId));

                    data.setArea(500);
                    data.setContent1("n");
                    data.setContent2("n");
                    data.setAutoInstall(url.contains("auto=1"));
                    UiInstance.getInstance().startActivity(
                            1, 1, data,
                            hostActivity.mMapPath, hostActivity);
                } catch (NumberFormatException ne) {
                    // 访问详情页链接打开详情页异常
                }
            } else {
                Map<String, String> data = new HashMap<String, String>();
                data.put("dataString", url);
                data.put("fromOwnWebView", "true");
                // The title is added only when the host has a title view with non-empty text.
                if (hostActivity.mTitleView != null && !TextUtils.isEmpty(hostActivity.mTitleView.getTitle())) {
                    data.put("title", hostActivity.mTitleView.getTitle());
                }
                UiInstance.getInstance().startActivity(18,
                        1, data, null, hostActivity);
                hostActivity.finish();
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 页面开始加载时，记录url
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        hostActivity.mDownloadingView.setVisibility(View.VISIBLE);
        hostActivity.mRetryView.hide();
        // Hides the web view until onPageFinished decides what to show.
        hostActivity.mWebView.setVisibility(View.INVISIBLE);
        hostActivity.mLastUrl = url;
    }

    /**
     * 加载出错时，记录错误码
     */
    @Override
    public void onReceivedError(WebView view, int errCode, String description, String failUrl) {
        hostActivity.mErrorCode = errCode;
    }

    /**
     * 页面加载完成时，无错误则显示页面，否则显示重试视图
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // WebViewClient reports errors with negative codes, so a code stored by onReceivedError
        // leads to showRetryView, while a value of zero or more shows the page.
        if (hostActivity.mErrorCode >= 0) {
            hostActivity.mDownloadingView.setVisibility(View.INVISIBLE);
            hostActivity.mRetryView.hide();
            hostActivity.mWebView.setVisibility(View.VISIBLE);
        } else {
            hostActivity.showRetryView();
        }
    }

}
