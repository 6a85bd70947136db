/*
 * Drives a timed message chain through this same handler. Message 10, while MainTabActivity.isShow
 * is set, runs a one-time check that may open the must-have list, and its finally block always
 * posts message 12 after 300 ms. Message 12 posts 13 after 600 ms, and 13 tells the
 * RemoveViewListener to remove its view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.KInfocHelper;

public class NeedListTipHandler implements MessageHandler {

    private Context context;
    /**
     * May be null, in which case message 13 does nothing.
     */
    private RemoveViewListener removeViewListener;

    /** context opens the must-have list (an Activity); the listener hears message 13. */
    public NeedListTipHandler(Context context, RemoveViewListener removeViewListener) {
        this.context = context;
        this.removeViewListener = removeViewListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (null != msg) {
            // A null message and any other message codes are ignored.
            switch (msg.what) {
                case 10:
                    if (MainTabActivity.isShow) {
                        scheduleTip();
                        Logger.log("FeaturesWidget", "handleMessage!");
                    }
                    break;

                case 12:

                    Message messagetip1 = Message.obtain();
                    messagetip1.obj = 2;
                    messagetip1.what = 13;
                    UiInstance.getInstance().sendDelayedMessage(messagetip1, 600, this);
                    break;
                case 13:
                    if (null != removeViewListener) {
                        removeViewListener.notifyRemoveView();
                    }
                    break;
            }
        }
    }

    private void scheduleTip() {
        checkAndShowTip();
    }

    private void checkAndShowTip() {
        try {
            // Runs only while stats reporting is off and the needlisttimes flag is 0; writing 1 at
            // the end stops it from running again.
            if (!KInfocHelper.isEnabled() && AppConfig.getInt("needlisttimes") == 0) {
                // 是否显示用户之选？
                if (AppUpgradeManager2.getInstance().getLocalAppSize() > 5
                        && AppUpgradeManager2.getInstance().hasApp("com.tencent.mobileqq")
                        && AppUpgradeManager2.getInstance().hasApp(UiUtil.wechatPackage)) {
                    // do nothing
                } else {
                    // 检测网络是否正常
                    final boolean isNetworkAvaliable = NetworkUtils.isNetworkAvailable(context);
                    if (isNetworkAvaliable) {
                        final int netTypeValue = ConnectionChangedReceiver.getNetworkState(context);
                        // Network states 1 and 2 return before the flag is written, so the check
                        // repeats on the next message 10; the finally block still posts message
                        // 12.
                        if (netTypeValue == 1 || netTypeValue == 2) {
                            return;
                        }
                        // Opening the list casts the context to Activity.
                        UiInstance.getInstance()
                                .startActivity(16, 1,
                                        null, null, (Activity) context);
                    }
                }
                AppConfig.setInteger("needlisttimes", 1);
            }
        } catch (Exception e) {
            // the delayed message below is sent in every case
        } finally {
            Message message = Message.obtain();
            message.obj = 2;
            message.what = 12;
            UiInstance.getInstance().sendDelayedMessage(message, 300, this);
        }
    }
}
