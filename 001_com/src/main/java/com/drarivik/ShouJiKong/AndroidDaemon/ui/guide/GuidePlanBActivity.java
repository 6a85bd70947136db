/*
 * Shows a guide screen that closes on OK, skip, back or a countdown reaching zero, then opens
 * MainTabActivity and reports how it closed. Every exit runs through finishGuideActivity, which
 * stops the countdown first so no later tick or timeout can start another exit. A receiver for
 * closing system dialogs is registered on the application context in onCreate and removed in
 * onStop.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.stat.KInfocHelper;

public class GuidePlanBActivity extends Activity {

	private HomeKeyReceiver mHomeKeyReceiver = null;
	private CountDownTimer mCntDownTimer = null;
	/**
	 * Displayed count; it starts at 10 and drops by one on each tick.
	 */
	int mCntDownNum = 10;
	
	enum FinishCode {
		EXIT_CODE_SKIP_BTN_CLICKED,
		EXIT_CODE_OK_BTN_CLICKED,
		EXIT_CODE_TIMEOUT,
		EXIT_CODE_BACK_BTN_PRESSED,
		EXIT_CODE_HOME_BTN_PRESSED
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerHomeKeyReceiver();
		setContentView(LayoutRes.guidePlanB);
		findViewById(IdRes.okButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finishGuideActivity(FinishCode.EXIT_CODE_OK_BTN_CLICKED);
			}
		});
		findViewById(IdRes.skipButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finishGuideActivity(FinishCode.EXIT_CODE_SKIP_BTN_CLICKED);
			}
		});
		
		final TextView view = (TextView)findViewById(IdRes.countDownText);
		// The first tick fires right at start, so ten ticks take the count from 10 to 0 about nine
		// seconds in, before the 20-second end.
		mCntDownTimer = new CountDownTimer(20000L, 1000L) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				mCntDownNum--;
                view.setText(Integer.toString(mCntDownNum));
				if(mCntDownNum <= 0) {
					// Cancelling first makes the timer ignore the message it queues after this
					// tick returns.
					cancel();
					onFinish();
				}
			}

			@Override
			public void onFinish() {
				view.setText("0");
				finishGuideActivity(FinishCode.EXIT_CODE_TIMEOUT);
			}
		};
		
		startCntDownTimer();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterHomeKeyReceiver();
	}
	
	@Override
	public void onBackPressed() {
		finishGuideActivity(FinishCode.EXIT_CODE_BACK_BTN_PRESSED);
	}
	
	final void finishGuideActivity(FinishCode finishCode) {
		// The timer is stopped first so no tick or timeout fires while the activity is finishing.
		canelCntDownTimer();
		finish();
		
		// A home-key exit only finishes and reports. The main tab is not opened and the guide
		// reminder flag keeps its value.
		if (FinishCode.EXIT_CODE_HOME_BTN_PRESSED != finishCode) {
			jump2MainTabActivity(finishCode);
			com.drarivik.base.stats.AppStats.getInstance().setGuideReminder(false);
		}
		
		// 报告数据
		report(finishCode);
	}
	
	private void jump2MainTabActivity(FinishCode finishCode) {
		Intent intent = new Intent(this, MainTabActivity.class);
		if(FinishCode.EXIT_CODE_OK_BTN_CLICKED == finishCode) {
			// Only the OK exit tags the intent with a source extra.
			intent.putExtra("source", "guide");
		}
		startActivity(intent);
	}
	
	private void startCntDownTimer() {
		if (null != mCntDownTimer) {
			mCntDownTimer.start();
		}
	}
	
	private void canelCntDownTimer() {
		if (null != mCntDownTimer) {
			mCntDownTimer.cancel();
			mCntDownTimer = null;
		}
	}
	
	private void report(FinishCode finishCode) {
		int clickType = 1;
		
		// Each of the five FinishCode values maps to a distinct code from 2 to 6.
		switch(finishCode) {
		case EXIT_CODE_BACK_BTN_PRESSED:
			clickType = 4;
			break;
		case EXIT_CODE_SKIP_BTN_CLICKED:
			clickType = 2;
			break;
		case EXIT_CODE_OK_BTN_CLICKED:
			clickType = 3;
			break;
		case EXIT_CODE_TIMEOUT:
			clickType = 5;
			break;
		case EXIT_CODE_HOME_BTN_PRESSED:
			clickType = 6;
			break;
		default:
			break;
		}
		KInfocHelper.reportMarketWelcome((byte)7, (byte)clickType, (byte)1);
	}
	
	public void registerHomeKeyReceiver() {
		mHomeKeyReceiver = new HomeKeyReceiver(this);

		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered on the application context, so it must be unregistered there as well.
		getApplicationContext().registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	public void unregisterHomeKeyReceiver() {
		if (null != mHomeKeyReceiver) {
			try {
				getApplicationContext().unregisterReceiver(mHomeKeyReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mHomeKeyReceiver = null;
		}
	}
}
