/*
 * Shows a two-page swipeable first-run guide under a ViewPager, with one indicator dot per page.
 * initUiLayout builds the page views and dots and hands this activity to GuidePagerAdapter and
 * GuidePageChangeListener. The guide closes through skip, back, the Button_OnClickListener field,
 * a countdown reaching zero, or any other caller of finish(CloseType). Closing works as in
 * FirstStartupGuide, except that the report carries the 1-based page being shown. onCreate does
 * not start the countdown; startCntDownTimer is package-visible, and its ticks use message id 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableIds;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ResourceIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;

public class FirstStartupGuideEx extends Activity {
	private ViewPager viewPager;
	/**
	 * Inflated without a parent; list order is the page order, and imageViews holds the dot for
	 * each page at the same index.
	 */
	ArrayList<View> pageViews;
	ImageView[] imageViews;
	/**
	 * Zero-based index of the page; finish adds 1 before reporting, so the first page is reported
	 * as 1.
	 */
	int currentPagePos = 0;
	
	boolean isCntDownStarted = false;
	
	boolean homeKeyNotPressed = true;
	
	private GuideExHomeKeyReceiver mKeyHomeReceiver = null;
	private GuideCountDownTimer countDownTimerHelper = null;
	int mCntDown = 10;
	/**
	 * Differs from FirstStartupGuide's id 1; handleMessage reacts only to messages whose what
	 * equals this value.
	 */
	public static final int mTimerId = 2;
	
	private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mTimerId:
                TextView mBtnCntDown = (TextView) findViewById(ResourceIds.btn_enjoy_cnt_down);
                // arg1 1001 ends the countdown early
                if (mCntDown == 0
                        || 1001 == msg.arg1) {
                    mBtnCntDown.setText(getResources().getString(
                            StringIds.guide_cnt_down_text, 0));
                    finish(CloseType.TIME_OUT);
                } else {
                    mBtnCntDown.setText(getResources().getString(
                            StringIds.guide_cnt_down_text, mCntDown));
                }
                // Counts the same way as FirstStartupGuide: from 10, the button shows 10 down to
                // 1, then 0 on the eleventh tick, which finishes with TIME_OUT.
                mCntDown--;
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
	
	private ViewGroup viewPics, viewPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerHomeKeyReceiver();
		// Must run before setSkipBtnListener, because the skip button is found through the content
		// view that initUiLayout sets.
		initUiLayout();	
		setSkipBtnListener();
	}
	
	private void initUiLayout() {
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(LayoutIds.guide_page_first, null));
		pageViews.add(inflater.inflate(LayoutIds.guide_page_second, null));
		// Sized from the page list, so adding a page inflation above adds a dot automatically.
		imageViews = new ImageView[pageViews.size()];
		
		// load main ui layout from XML
		viewPics = (ViewGroup) inflater.inflate(LayoutIds.first_startup_guide_ex, null);
		viewPoints = (ViewGroup) viewPics.findViewById(ResourceIds.guide_viewGroup);
		viewPager = (ViewPager) viewPics.findViewById(ResourceIds.guide_viewPager);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(FirstStartupGuideEx.this);
			// Raw pixel sizes, not dp: 32 by 32 with an 8-pixel right margin; only the first dot
			// starts as selected, matching the initial page.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
			layoutParams.setMargins(0, 0, 8, 0);
			imageView.setLayoutParams(layoutParams); // small dot
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
				   .setBackgroundResource(DrawableIds.guide_dot_selected);
			} else {
				imageViews[i]
				   .setBackgroundResource(DrawableIds.guide_dot_normal);
			}
			viewPoints.addView(imageViews[i]);
		}
		setContentView(viewPics);
		// Set after setContentView, once the pager from first_startup_guide_ex is the activity's
		// content.
		viewPager.setAdapter(new GuidePagerAdapter(this));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}
	
	private void setSkipBtnListener() {
		View guide = findViewById(ResourceIds.btn_skip);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(CloseType.SKIP);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish(CloseType.BACK_PRESSED);
	}
		
	@Override
	protected void onRestart() {
	    super.onRestart();
	    registerHomeKeyReceiver();
	}
	
	@Override
	protected void onStop() {
	    unregisterHomeKeyReceiver();
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    // Cancelling the timer and dropping queued mTimerId messages keeps late ticks from
	    // reaching views after destruction.
	    stopCntDownTimer();
	    mhandler.removeMessages(mTimerId);
	    super.onDestroy();
	}
	
	/**
	 * Same order as FirstStartupGuide: stop the timer, finish, open the main screen and mark the
	 * guide as shown only while homeKeyNotPressed is true, then always report.
	 */
	public void finish(CloseType close_type) {
		stopCntDownTimer();
		finish();
		if (homeKeyNotPressed) {
		    jump2MainTabActivity(close_type);
		    StartupGuideUtil.markGuideShown(getApplicationContext());
		}
		// On the second page currentPagePos is 1, so the report gets 2.
		report(close_type, currentPagePos + 1);
	}
	
	private void report(CloseType close_type, int currentPage) {
		int reportType = 0;
		
        switch (close_type) {
        case SKIP:
            reportType = 2;
            break;
        case IMMEDIATELY_ENJOY:
            reportType = 3;
            break;
        case BACK_PRESSED:
            reportType = 4;
            break;
        case TIME_OUT:
            reportType = 5;
            break;
        case HOME_PRESSED:
            reportType = 6;
            break;
        default:
            break;
        }
		// The first byte is 1 here, against 2 in FirstStartupGuide; the page number goes in the
		// last byte instead of a fixed 1.
		StatReporter.report((byte) 1,
						    (byte) reportType,
						    (byte) currentPage);
    }
	
	private void jump2MainTabActivity(CloseType close_type) {
		Intent intent = new Intent(this, MainTabActivity.class);
		if (close_type ==  CloseType.IMMEDIATELY_ENJOY) {
            intent.putExtra("source", "Guide");
        }
		startActivity(intent);
	}
	
    public enum CloseType { SKIP, IMMEDIATELY_ENJOY, BACK_PRESSED, TIME_OUT, HOME_PRESSED }
    
    final void startCntDownTimer() {
        // Same 12000 ms span and 1000 ms step as FirstStartupGuide for a starting count of 10.
        countDownTimerHelper = new GuideCountDownTimer(
								        mhandler,
								        mTimerId,
								        (mCntDown + 2) * 1000,
								        1000L);
        countDownTimerHelper.start();
    }
    
    private void stopCntDownTimer() {
        if (countDownTimerHelper != null) {
            countDownTimerHelper.cancel();
        }
    }
    
    public void registerHomeKeyReceiver() {
        mKeyHomeReceiver = new GuideExHomeKeyReceiver(this);
        IntentFilter mKeyHomeReceiverIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context, so unregisterHomeKeyReceiver must use that same
        // context.
        getApplicationContext().registerReceiver(mKeyHomeReceiver, mKeyHomeReceiverIntentFilter);
    }
    
    public void unregisterHomeKeyReceiver() {
        if (mKeyHomeReceiver != null) {
            // A receiver that is not registered raises IllegalArgumentException; it is logged, and
            // the field is cleared so a second call does nothing.
            try {
                getApplicationContext().unregisterReceiver(mKeyHomeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mKeyHomeReceiver = null;
        }
    }
    
    /**
     * Closes with IMMEDIATELY_ENJOY, the only close type that adds source=Guide to the
     * MainTabActivity intent.
     */
    View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish(CloseType.IMMEDIATELY_ENJOY);
		}
	};
}
