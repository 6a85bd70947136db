/*
 * Asks the user, through a two-button dialog, whether to request root, then hands the app or app
 * list to a ResultHandler. The left button or cancel calls the handler at once and toasts a
 * decline. The right button starts RootHelper.requestRoot with this object as listener, and
 * onRootListener then stores the result in AppSettings and CConstant, toasts it and posts the
 * handler call. notifyResults makes the same handler calls without any dialog. The two convenience
 * constructors install a default handler that queues lists in DownloadManager2 and, for a single
 * app, removes it there and starts the popup animation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.app.Activity;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.root.RootHelper;
import com.drarivik.root.core.RootListener;

import java.util.ArrayList;

public class RootInstallPopup implements DialogClickListener, RootListener {
    /**
     * Set only by the single-app constructor, and the list constructors leave it null; each
     * dispatch checks appInfo and appList separately, so either one, both or neither may be
     * handled.
     */
    AppInfo2 appInfo = null;
    PopupCallback popupView = null;
    IAnimationPosParam animationPosParam = null;

    ArrayList<AppInfo2> appList = null;
    ResultHandler handler = null;


    /**
     * Passed to handleResult on the decline path and by notifyResults; the root-result path passes
     * null instead.
     */
    private AnimationCallback resultCallback;

    public void setResultCallback(AnimationCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public RootInstallPopup(AppInfo2 appInfo, PopupCallback popupView,
            IAnimationPosParam animationPosParam) {
        this.appInfo = appInfo;
        this.popupView = popupView;
        this.animationPosParam = animationPosParam;
        // Default handler; the list constructor below builds an identical one.
        handler = new ResultHandler() {

            @Override
            public void handleList(ArrayList<AppInfo2> appList) {
                DownloadManager2.getInstance().addAll(appList);
            }

            @Override
            public void handleResult(AppInfo2 appInfo, PopupCallback popupView,
                    IAnimationPosParam animationPosParam,
                    AnimationCallback callback) {
                DownloadManager2.getInstance().remove(appInfo);
                // The animation starts only when both the popup and its position are given, but
                // removal from DownloadManager2 happens either way.
                if (null != popupView && null != animationPosParam) {
                    popupView.startPopupwindow(animationPosParam, callback);
                }
            }
        };
    }

    public RootInstallPopup(ArrayList<AppInfo2> apps) {
        this.appList = apps;
        handler = new ResultHandler() {

            @Override
            public void handleList(ArrayList<AppInfo2> appList) {
                DownloadManager2.getInstance().addAll(appList);
            }

            @Override
            public void handleResult(AppInfo2 appInfo, PopupCallback popupView,
                    IAnimationPosParam animationPosParam,
                    AnimationCallback callback) {
                DownloadManager2.getInstance().remove(appInfo);
                if (null != popupView && null != animationPosParam) {
                    popupView.startPopupwindow(animationPosParam, callback);
                }
            }
        };
    }

    /**
     * The handler must not be null, because every dispatch calls it whenever appList is set.
     */
    public RootInstallPopup(ArrayList<AppInfo2> apps, ResultHandler handler) {
        this.appList = apps;
        this.handler = handler;
    }

    /**
     * Shows the dialog even when appInfo is null, so it also serves objects built by the list
     * constructors; the arguments passed on do not change the dialog's content.
     */
    public void showPopup() {
        showInstallDialog(appInfo, popupView, animationPosParam, false);
    }

    private void showInstallDialog(Object obj, PopupCallback popupView,
            IAnimationPosParam animationPosParamBean, boolean batch) {

        Activity activity = ActionDispatcher.getInstance()
                .getActivity();
        // When there is no live activity, nothing is shown and the handler is never called, so the
        // apps are not handed over until notifyResults runs.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        DialogParams diadlogParams = new DialogParams();
        diadlogParams.title = activity
                .getString(StringRes.rootDialogTitle);
        diadlogParams.message = activity.getString(
                StringRes.rootDialogMessage);
        diadlogParams.leftText = activity.getString(
                StringRes.rootDialogLeftButton);
        diadlogParams.rightText = activity.getString(
                StringRes.rootDialogRightButton);
        diadlogParams.type = 1;
        // Registers this object as the click listener, so the button press arrives in onClick
        // below.
        DialogUtil.show(activity, diadlogParams, this);

    }

    @Override
    public void onRootListener(int result) {
        // Only results 0 and 1 update the stored root flag and post a toast; any other value goes
        // straight to the handler dispatch below.
        if (result == 0) {
            Logger.info("SSuExec", "SSuExec-->autoInstaller Succeed!!");
            AppSettings.setGetRoot(true);
            CConstant.rootGranted = true;
            ActionDispatcher.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (ActionDispatcher.getInstance() != null
                            && ActionDispatcher.getInstance().getActivity() != null) {
                        Toast.makeText(
                                ActionDispatcher.getInstance().getActivity(),
                                StringRes.rootSucceeded,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (result == 1) {
            Logger.info("SSuExec", "SSuExec-->autoInstaller failed!!");
            AppSettings.setGetRoot(false);
            CConstant.rootGranted = false;
            ActionDispatcher.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (ActionDispatcher.getInstance() != null
                            && ActionDispatcher.getInstance().getActivity() != null) {
                        Toast.makeText(
                                ActionDispatcher.getInstance().getActivity(),
                                StringRes.rootFailed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Posted for every result value, so the apps are handed over whether root was granted,
        // denied or neither; the animation callback is null on this path.
        ActionDispatcher.getInstance().post(new Runnable() {

            @Override
            public void run() {
                if (null != appInfo) {
                    handler.handleResult(appInfo, popupView,
                            animationPosParam, null);
                }
                if (appList != null) {
                    handler.handleList(appList);
                }

            }
        });

    }

    @Override
    public void onClick(ClickButton button, Object object, int which) {
        switch (button) {
            // Cancel is handled like the left button: the handler runs synchronously here, before
            // the decline toast is posted.
            case left:
            case cancel:
                if (null != appInfo) {
                    handler.handleResult(appInfo, popupView,
                            animationPosParam, resultCallback);
                }
                if (appList != null) {
                    handler.handleList(appList);
                }
                ActionDispatcher.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(DaemonApplication.mContext, StringRes.rootDeclined,
                                Toast.LENGTH_LONG).show();

                    }
                });
                break;
            case right:
                // No handler call happens here; it follows in onRootListener once RootHelper
                // reports a result.
                RootHelper.getInstance().requestRoot(this);
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches to the handler directly with resultCallback, with no dialog, root request or
     * toast.
     */
    public void notifyResults() {
        if (appInfo != null) {
            handler.handleResult(appInfo, popupView,
                    animationPosParam, resultCallback);
        }
        if (appList != null) {
            handler.handleList(appList);
        }
    }
}
