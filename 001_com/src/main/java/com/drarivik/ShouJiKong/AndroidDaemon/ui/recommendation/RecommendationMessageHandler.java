/*
 * Runs a once-only recommendation prompt and the removal notice that follows it, through delayed
 * posts that ActionDispatcher sends back to this handler. Message 10, while the main tab shows,
 * checks today's report, the stored needlisttimes value, download and package state and the
 * network, and may dispatch action 16 on the Activity context. Even after an early return or
 * exception the check posts message 12 after 300 ms; 12 posts 13 after 600 ms more, and 13 asks
 * the listener to remove its view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.stat.report.StatReporter;

public class RecommendationMessageHandler implements MessageHandler {
    private Context context;
    private RemoveViewListener listener;

    /**
     * context goes to the network checks and the dispatch (an Activity); the listener hears
     * message 13.
     */
    public RecommendationMessageHandler(Context context, RemoveViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
        case 10: {
            if (MainTabActivity.isShow) {
                runPendingCheck();
                Logger.log("FeaturesWidget", "handleMessage!");
            }
        }
            break;
        case 12: {
            // 延迟通知界面移除
            Message removMsg = Message.obtain();
            removMsg.obj = 2;
            removMsg.what = 13;
            // The message is posted back to this handler, so message 13 arrives here about 900 ms
            // after the check's finally block ran.
            ActionDispatcher.getInstance().postDelayed(removMsg,
                    600L, RecommendationMessageHandler.this);
        }
            break;
        // With no break here, control reaches default, which does nothing more.
        case 13: {
            if (listener != null) {
                listener.notifyRemoveView();
            }
        }
        default:
            break;
        }
    }

    private void runPendingCheck() {
        checkAndShowRecommend();
    }

    /**
     * 满足条件时展示推荐界面
     */
    private void checkAndShowRecommend() {
        try {
            // 当天已经上报过则不展示
            if (StatReporter.isReportedToday()) {
                return;
            }
            // 过滤，已经显示过了，不再显示
            int times = AppSettings.getIntValue("needlisttimes");
            // Any nonzero value stops the check; it is set to 1 below unless the network-state
            // return or an exception comes first.
            if (times != 0) {
                return;
            }

            // Example: 8 tasks with both packages installed fails this test, so nothing is
            // dispatched, yet needlisttimes is still set to 1.
            if ((DownloadManager.getInstance().getTaskCount() <= 5
                    || !DownloadManager.getInstance().isInstalled(
                            "com.tencent.mobileqq")
                    || !DownloadManager.getInstance().isInstalled(
                            ScreenUtil.SECOND_PACKAGE))
                    && NetworkUtils.isNetworkAvailable(context)) {
                int currentNetworkStatus = ConnectionChangedReceiver
                        .getNetworkState(context);
                if (currentNetworkStatus == 1 || currentNetworkStatus == 2) {
                    return;
                }

                // context must be an Activity; any other Context throws ClassCastException, which
                // the catch swallows before needlisttimes is written.
                ActionDispatcher.getInstance().dispatch(
                        16,
                        1, null, null,
                        (Activity) context);
            }
            AppSettings.setInt("needlisttimes", Integer.valueOf(1));

        } catch (Exception e) {
            // 异常时仍会在 finally 中安排后续消息
        } finally {
            Message msg = Message.obtain();
            msg.obj = 2;
            msg.what = 12;
            ActionDispatcher.getInstance().postDelayed(msg, 300L,
                    this);
        }
    }

}
