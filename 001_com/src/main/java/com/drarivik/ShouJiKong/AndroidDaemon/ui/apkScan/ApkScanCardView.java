/*
 * Inflates a clickable card whose button and card body share one click handler. A click sends a
 * report through KInfocHelper, then hands result code 3 back to the hosting activity and closes
 * it. The activity is known only when the view was built with an Activity context; otherwise
 * clicks do nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.stat.KInfocHelper;

public class ApkScanCardView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private Activity activity;
	private TextView textView;
	private LinearLayout cardLayout;
	private int itemHeight = 44;
	
	private int reportPosition = 0;
	private int reportSource = 0;

	public ApkScanCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ApkScanCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ApkScanCardView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * All three constructors run this. The activity field stays null unless the context is itself
	 * an Activity, and the inflated layout is attached to this view.
	 */
	private void initView(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		View rootView = View.inflate(this.context, R.layout.apkfile_statistics_card, this);
		textView = (TextView) rootView.findViewById(R.id.button);
		cardLayout = (LinearLayout)rootView.findViewById(R.id.layout_card);

		textView.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The report, the result code and the close all depend on the activity; the report is sent
		// before the activity is closed.
		if (activity != null) {
			KInfocHelper.reportMarketMessageFlowInstall(7, reportPosition, 5, false, 0, reportSource);
			activity.setResult(3);
			activity.finish();
		}
	}
}
