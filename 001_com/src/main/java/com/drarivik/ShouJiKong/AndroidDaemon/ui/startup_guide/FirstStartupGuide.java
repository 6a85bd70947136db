/*
 * Shows a one-screen first-run guide with a visible ten-second countdown. The guide closes through
 * the enjoy button, the skip button, the back key, the countdown reaching zero, or any other
 * caller of finish(CloseType). Every route ends in finish(CloseType), which stops the timer and
 * closes the guide. Unless homeKeyNotPressed has been cleared, it also opens MainTabActivity and
 * records the guide as shown, and in every case it sends a statistics report. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered on the application context when the activity is
 * created or restarted, and removed in onStop.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ResourceIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.stat.report.StatReporter;

public class FirstStartupGuide extends Activity {

    /**
     * Only while this stays true does finish(CloseType) open the main screen and mark the guide as
     * shown; nothing in this class sets it to false.
     */
    boolean homeKeyNotPressed = true;

    private GuideHomeKeyReceiver mKeyHomeReceiver = null;

    /**
     * Seconds left on the countdown; each timer message shows the current value and then
     * decrements it, so from 10 the button reads 10 down to 1, and the eleventh message shows 0
     * and finishes with TIME_OUT.
     */
    int mCntDown = 10;

    public static final int mTimerId = 1;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the activity and
     * can update the countdown text directly.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mTimerId:
                TextView mBtnCntDown = (TextView) findViewById(ResourceIds.btn_guide_cnt_down);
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
                mCntDown--;
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    private GuideCountDownTimer countDownTimerHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onStop and onRestart so that one registration exists for each started period
        // of the activity.
        registerHomeKeyReceiver();
        setContentView(LayoutIds.first_startup_guide);
        
        View guide = findViewById(ResourceIds.btn_guide_enjoy);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(CloseType.IMMEDIATELY_ENJOY);
            }
        });
        
        View skip = findViewById(ResourceIds.btn_guide_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(CloseType.SKIP);
            }
        });
        
        startCntDownTimer();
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
        // Cancelling the timer alone can leave a tick already queued; removing mTimerId messages
        // keeps it from reaching the views of a destroyed activity.
        stopCntDownTimer();
        mhandler.removeMessages(mTimerId);
        super.onDestroy();
    }
    
    private void startCntDownTimer() {
        // For the starting value of 10, the total span is (10 + 2) * 1000 = 12000 ms with a 1000
        // ms step; mTimerId is the what value that handleMessage switches on.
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

    /**
     * finish() runs before MainTabActivity starts, so the guide is already finishing when the main
     * screen opens; the report is sent whichever branch runs.
     */
    final void finish(CloseType close_type) {
        stopCntDownTimer();
        finish();
        if (homeKeyNotPressed) {
            jump2MainTabActivity(close_type);
            StartupGuideUtil.markGuideShown(getApplicationContext());
        }
        report(close_type);
    }
    
    private void jump2MainTabActivity(CloseType close_type) {
        Intent intent = new Intent(this, MainTabActivity.class);
        // Only IMMEDIATELY_ENJOY adds source=Guide; every other close type starts the main screen
        // without extras.
        if (close_type ==  CloseType.IMMEDIATELY_ENJOY) {
            intent.putExtra("source", "Guide");
        }
        startActivity(intent);
    }
    
    private void report(CloseType close_type) {
        // Each close type maps to a fixed code, from 2 for SKIP to 6 for HOME_PRESSED.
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
        // The first and last bytes are fixed at 2 and 1 here; FirstStartupGuideEx sends 1 and its
        // page number in those places.
        StatReporter.report((byte) 2,
                (byte) reportType,
                (byte) 1);               
    }

    @Override
    public void onBackPressed() {
        finish(CloseType.BACK_PRESSED);
    }

    public enum CloseType {
        SKIP, IMMEDIATELY_ENJOY, BACK_PRESSED, TIME_OUT, HOME_PRESSED
    }
    
    public void registerHomeKeyReceiver() {
        mKeyHomeReceiver = new GuideHomeKeyReceiver(this);
        IntentFilter mKeyHomeReceiverIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context, so unregisterHomeKeyReceiver must use that same
        // context to remove it.
        getApplicationContext().registerReceiver(mKeyHomeReceiver, mKeyHomeReceiverIntentFilter);
    }
    
    public void unregisterHomeKeyReceiver() {
        if (mKeyHomeReceiver != null) {
            // An IllegalArgumentException, which is thrown for a receiver that is not registered,
            // is logged so onStop cannot crash; the field is cleared either way, so a repeated
            // call does nothing.
            try {
                getApplicationContext().unregisterReceiver(mKeyHomeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mKeyHomeReceiver = null;
        }
    }
}
