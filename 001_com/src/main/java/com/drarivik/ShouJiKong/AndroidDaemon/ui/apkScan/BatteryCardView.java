/*
 * Inflates a clickable card whose button and card body both call the same handler. The handler
 * gives the hosting activity result code 5, closes it and sends a report through KInfocHelper. All
 * of this needs the view to have been built with an Activity context.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.stat.KInfocHelper;

public class BatteryCardView extends LinearLayout implements View.OnClickListener {

	
	private Context context;
	private Activity activity;
	private Button button;
	private LinearLayout cardLayout;
	private int itemHeight = 44;

	private int reportPosition = 0;
	private int reportSource = 0;
	
	public BatteryCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BatteryCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BatteryCardView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Every constructor runs this. The activity field is set only when the context is an Activity,
	 * and the inflated layout is attached to this view.
	 */
	private void initView(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}

		View rootView = View.inflate(this.context, R.layout.battery_statistics_card, this);
		button = (Button) rootView.findViewById(R.id.button);
		cardLayout = (LinearLayout) rootView.findViewById(R.id.layout_card);

		button.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if ( activity != null ) {
			activity.setResult(5);
			activity.finish();
			
			// This still runs after finish, since finish only asks the activity to close and does
			// not end this method.
			KInfocHelper.reportMarketMessageFlowInstall(5, reportPosition, 5, false, 0, reportSource);
		}		
	}

}
