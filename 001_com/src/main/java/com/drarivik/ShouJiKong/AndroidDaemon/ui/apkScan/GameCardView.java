/*
 * Inflates a card whose button and card body both open a page through UiInstance, then send a
 * report through KInfocHelper with source 3. The page request is a map holding the page URL, a
 * title from the game_center string and a source_from value of 7. It is passed along with the
 * hosting activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.KInfocHelper;

import java.util.HashMap;

public class GameCardView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	private TextView textView;
	private LinearLayout cardLayout;
	private int itemHeight = 44;
	
	private int reportPosition = 0;
	private int reportSource = 3;

	public GameCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GameCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GameCardView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The context is kept as given, and openGamePage later casts it to Activity, so this card
	 * expects to be built with an Activity context.
	 */
	private void initView(Context context) {
		this.context = context;

		View rootView = View.inflate(this.context, R.layout.game_statistics_card, this);
		textView = (TextView) rootView.findViewById(R.id.button);
		cardLayout = (LinearLayout) rootView.findViewById(R.id.layout_card);
		
		textView.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		openGamePage();
		KInfocHelper.reportMarketMessageFlowInstall(3, reportPosition, 5, false, 0, reportSource);
	}
	
	//跳转进页面
	private void openGamePage() {
		final String sUrl = "http://www.games.example/game/?f=cms";
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("pageUrl", sUrl);
		mapData.put("title",
				getResources().getString(R.string.game_center));
		
		final int sourceFrom = 7;
		// Map values are strings, so the number is stored as its decimal text, here "7".
		mapData.put("source_from",String.valueOf(sourceFrom));
		
		final Activity activity = (Activity) (this.context);
		UiInstance
				.getInstance()
				.startActivity(20,
						1, mapData, null, activity);
	}
}
