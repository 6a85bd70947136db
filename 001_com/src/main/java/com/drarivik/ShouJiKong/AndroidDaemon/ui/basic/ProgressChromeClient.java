/*
 * Drives a ProgressWebView's progress bar from page load progress. Partial progress sets the bar
 * and cancels any pending message 0 that carries this bar. Reaching 100 posts message 0 with the
 * bar to the shared static handler after 2000 ms, so a new partial update within those two seconds
 * cancels it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    final ProgressWebView webView;

    public ProgressChromeClient(ProgressWebView progressWebView) {
        super();
        this.webView = progressWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            Message msg = ProgressWebView.handler.obtainMessage(0);
            msg.obj = webView.progressBar;
            ProgressWebView.handler.sendMessageDelayed(msg, 2000);
        } else {
            webView.progressBar.setProgress(newProgress);
            // The handler is static, so only the pending message 0 carrying this
            // ProgressWebView's bar is cancelled.
            ProgressWebView.handler.removeMessages(0, webView.progressBar);
        }
        super.onProgressChanged(view, newProgress);
    }

}
