package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * WebView that shows an indeterminate spinner as a child until hideLoading is called.
 */
public class ProgressWebView extends WebView
{

	/**
	 * The handler is static, so all instances share one handler. removeMessages(0) from any view
	 * drops what-0 messages queued for every view.
	 */
	static Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
		}
	};

	ProgressBar progressBar;

	public ProgressWebView(final Context context,	AttributeSet attrs)
	{
		super(context, attrs);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		LinearLayout pl = new LinearLayout(context);
		pl.setLayoutParams(lp);
		progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyle);
		progressBar.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		pl.addView(progressBar, lp2);
		// The spinner layout is added as a child of the web view and fills it.
		addView(pl);
		setWebChromeClient(new ProgressChromeClient(this));
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void hideLoading()
	{
		handler.removeMessages(0);
		// The spinner is hidden with GONE. Its container stays in the view.
		progressBar.setVisibility(View.GONE);
	}
}
