/*
 * Builds the app's dialogs for download confirmation, download retry, record deletion, uninstall
 * progress, loading, two-button prompts, app details and search filtering. Most helpers take the
 * top activity from UiInstance and return null or do nothing when it is missing or finishing;
 * inside a do { ... } while (false) block, each break jumps to the shared return. Button listeners
 * dismiss the dialog first and then call DownloadManager, RootInstallTask, DownloadRecommend or a
 * caller's DialogClickListener. Generic dialogs report the pressed button as a ClickButton
 * together with config.data and config.index. Several helpers return a LoadingDialog or
 * ThemedDialog without calling show() on it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogData;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadFileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.DownloadRecommend;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.RootInstallTask;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.UpgradeClickCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.UninstallUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.view.LoadingDialog;
import com.drarivik.ShouJiKong.AndroidDaemon.view.ThemedDialog;
import com.drarivik.root.core.RootChecker;

import java.util.ArrayList;

/**
 * 安卓弹框
 * 
 */
public final class DialogUtil {

    /** The button of a dialog the user pressed. */
    public enum ClickButton {
        /**
         * left is reported by positive or download buttons and right by negative or
         * cancel-labelled buttons. cancel is reported when the dialog itself is cancelled, or by
         * the uninstall dialog's button. single comes from the lone button of the single-choice
         * dialog.
         */
        left, right, cancel, single
    }

    //下载大小提示弹框
    public static LoadingDialog showDownloadSizeDialog(final Object data) {
        // Stays null when data is null, when there is no top activity, or when that activity is
        // finishing or is neither a BasicActivity nor a FragmentActivity. Otherwise it holds a
        // configured dialog on which this method never calls show().
        LoadingDialog dialog = null;

        do {
            if (null == data) {
                break;
            }

            final Activity activity = UiInstance.getInstance().getTopActivity();
            if (null == activity) {
                break;
            }

            // A LoadingDialog is built only for these two activity kinds; any other kind reaches
            // the else branch and returns null.
            if (activity instanceof BasicActivity || activity instanceof FragmentActivity) {

                if (activity.isFinishing()) {
                    break;
                }

                // The total in megabytes or whatever unit getNeedDownloadSize uses, already
                // rounded to one decimal, fills the size format string of the sub-message.
                double totalSize = totalDownloadSize(data);

                final LoadingDialog sizeDialog = new LoadingDialog(activity);
                dialog = sizeDialog;
                dialog.setMessage(R.string.dialog_title);
                dialog.setSubMessage(activity.getResources().getString(
                        R.string.download_tips_format_size, totalSize));

                //取消
                dialog.setNegativeButton(R.string.dialog_btn_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismiss first so the dialog is gone before any download bookkeeping
                        // runs.
                        sizeDialog.dismiss();
                        // Choosing cancel turns on Wi-Fi-only mode but still keeps the app: a
                        // single AppInfo is added to the downloading list without being started.
                        DownloadManager.getInstance().setDownloadOnWifiOnly(true);

                        // Only a single AppInfo is handled here; list data just changes the Wi-Fi
                        // setting and the tab.
                        if (data instanceof AppInfo) {

                            //加入下载列表
                            DownloadManager.getInstance().addDownloadingApp((AppInfo)data);
                        }

                        //切换主页标签
                        MainTabActivity mainTabActivity = UiInstance.getInstance()
                                .getMainTabActivity();
                        // The main tab activity may not exist; when it does, the tab at index 3 is
                        // selected.
                        if (null != mainTabActivity) {
                            mainTabActivity.setMainTabCurrentTab(3);
                        }

                    }
                });

                //确定
                dialog.setPositiveButton(R.string.dialog_btn_ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sizeDialog.dismiss();

                        // The toast text is read from the activity before the download is queued,
                        // so it is ready even if queueing changes the UI.
                        String toastMsg = activity.getString(R.string.toast_downloading);

                        // Only AppInfo data is queued with the second argument true; list data
                        // gets no download in this dialog.
                        if (data instanceof AppInfo) {
                            //开始下载
                            DownloadManager.getInstance().queueDownload((AppInfo)data, true);
                        }

                        //切换主页标签
                        MainTabActivity mainTabActivity = UiInstance.getInstance()
                                .getMainTabActivity();
                        if (null != mainTabActivity) {
                            mainTabActivity.setMainTabCurrentTab(3);
                        }

                        Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                break;
            }

        } while (false);

        return dialog;
    }

    //下载确认弹框
    public static LoadingDialog showDownloadConfirmDialog(final Object data,
            final PopupWindowHost host, final IAnimationPosParam param,
            final PopupCallback popcallback, final boolean recommend,
            final AnimationCallback animationCallback) {

        // Like the size dialog, this returns null on bad input or no usable activity and never
        // calls show(). Unlike it, it also accepts an ArrayList of AppInfo and falls back to an
        // earlier activity.
        LoadingDialog dialog = null;

        do {

            if (data == null) {
                break;
            }

            //获取最前面的Activity
            Activity activity = UiInstance.getInstance().getTopActivity();
            if (null == activity) {
                break;
            }
            //最前面的Activity正在关闭时，取前一个Activity
            if (activity.isFinishing()) {
                // When the top activity is closing, the previous activity is used instead so the
                // dialog still has a live window.
                activity = UiInstance.getInstance().getPreviousActivity();
            }

            // The fallback can be null or finishing too, so both checks are repeated on the chosen
            // activity.
            if (activity == null) {
                break;
            }

            if (activity.isFinishing()) {
                break;
            }

            // BasicActivity and MainTabActivity both expose isActive(); an inactive one gets no
            // dialog.
            if (activity instanceof BasicActivity) {
                if (!((BasicActivity)activity).isActive()) {
                    break;
                }
            }

            if (activity instanceof MainTabActivity) {
                if (!((MainTabActivity)activity).isActive()) {
                    break;
                }
            }

            // The activity variable is reassigned above, so a final copy is needed for the
            // anonymous listeners to capture it.
            final Activity targetActivity = activity;

            double totalSize = totalDownloadSize(data);

            final LoadingDialog confirmDialog = new LoadingDialog(activity);
            dialog = confirmDialog;
            dialog.setMessage(R.string.dialog_title);
            dialog.setSubMessage(activity.getResources().getString(
                    R.string.download_tips_format_size, totalSize));

            //取消
            dialog.setNegativeButton(R.string.dialog_btn_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite its label, this button does not drop the request: it sets Wi-Fi-only
                    // mode and then hands the apps to an install or recommend flow.
                    confirmDialog.dismiss();
                    DownloadManager.getInstance().setDownloadOnWifiOnly(true);

                    // Root用户走安装任务流程
                    if (RootChecker.hasRootAccess() && !AppConfig.isInstallPaused()
                            && AppConfig.isAutoInstallEnabled()) {
                        // Root path, taken when the device has root access, installing is not
                        // paused and auto-install is on. Lists and single apps go to a
                        // RootInstallTask unless root was denied, and to a DownloadRecommend
                        // dialog otherwise.
                        if (data instanceof ArrayList<?>) {
                            // With recommend set, popcallback goes to RootInstallTask. If root was
                            // denied, popcallback.onItemsChanged gets the list before the
                            // DownloadRecommend dialog appears. Without recommend, popcallback is
                            // not used.
                            if (recommend) {
                                RootChecker ckr = RootChecker
                                        .getInstance();
                                if (!ckr.isRootDenied()) {
                                    new RootInstallTask((ArrayList<AppInfo>)data, popcallback).show();
                                } else {
                                    popcallback.onItemsChanged((ArrayList<AppInfo>)data);
                                    DownloadRecommend dialog = new DownloadRecommend(
                                            (ArrayList<AppInfo>)data);
                                    dialog.show();
                                }
                            } else {
                                RootChecker ckr = RootChecker
                                        .getInstance();
                                if (!ckr.isRootDenied()) {
                                    new RootInstallTask((ArrayList<AppInfo>)data).show();
                                } else {
                                    DownloadRecommend dialog = new DownloadRecommend(
                                            (ArrayList<AppInfo>)data);
                                    dialog.show();
                                }
                            }

                        } else if (data instanceof AppInfo) {
                            // A single app also passes host and param to RootInstallTask so its
                            // popup animation can be placed.
                            RootChecker ckr = RootChecker.getInstance();
                            if (!ckr.isRootDenied()) {
                                new RootInstallTask((AppInfo)data, host, param).show();
                            } else {
                                DownloadRecommend dialog = new DownloadRecommend((AppInfo)data);
                                dialog.show();
                            }
                        }
                    } else {
                        // Non-root path: a list first replaces the whole download list. Then
                        // either popcallback is told of the action or a single app is added to the
                        // downloading list.
                        if (data instanceof ArrayList<?>) {
                            DownloadManager.getInstance().replaceDownloadList(
                                    (ArrayList<AppInfo>)data);
                        }

                        if (null != popcallback) {
                            popcallback.onItemAction(null, null, null, animationCallback);
                        } else {
                            if (data instanceof AppInfo) {
                                //加入下载列表
                                DownloadManager.getInstance().addDownloadingApp((AppInfo)data);
                            }
                        }

                        // The popup animation runs only when a host was supplied; param and
                        // animationCallback are passed through unchanged.
                        if (null != host) {
                            host.startPopupwindow(param, animationCallback);
                        }

                        // A DownloadRecommend dialog is shown for both data shapes; any other data
                        // type leaves it null and nothing is shown.
                        DownloadRecommend dialog = null;
                        if (data instanceof ArrayList<?>) {
                            dialog = new DownloadRecommend((ArrayList<AppInfo>)data);
                        } else if (data instanceof AppInfo) {
                            dialog = new DownloadRecommend((AppInfo)data);
                        }
                        if (null != dialog) {
                            dialog.show();
                        }
                    }
                }
            });

            //确定
            dialog.setPositiveButton(R.string.dialog_btn_ok, new OnClickListener() {
                @Override
                public void onClick(View v) {

                    confirmDialog.dismiss();

                    String toastMsg = DaemonApplication.mContext
                            .getString(R.string.toast_downloading);

                    // A list switches the toast to the count format: a list of 3 apps yields the
                    // array message filled with 3, and all of them are queued in one call.
                    if (data instanceof ArrayList<?>) {
                        ArrayList<AppInfo> list = (ArrayList<AppInfo>)data;
                        toastMsg = DaemonApplication.mContext.getString(
                                R.string.toast_downloading_array, list.size());

                        //开启下载
                        DownloadManager.getInstance().queueDownloadList(list, true);

                        // popcallback is notified only for list data, after the list is queued.
                        if (null != popcallback) {
                            popcallback.onItemAction(null, null, null, animationCallback);
                        }

                    } else if (data instanceof AppInfo) {
                        //开启下载
                        DownloadManager.getInstance().queueDownload((AppInfo)data, true);
                    }

                    // targetActivity is used because it is the activity the dialog was built on,
                    // which may be the previous activity.
                    Toast.makeText(targetActivity, toastMsg, Toast.LENGTH_SHORT).show();
                }
            });

        } while (false);

        return dialog;
    }

    /**
     * 下载列表中删除一条下载信息时，弹出确认对话框
     * 
     * @param info
     */
    public static void showDeleteDownloadDialog(final DownloadInfo info) {
        // The only download dialog here that calls show() itself. It requires a non-null info and
        // a BasicActivity or FragmentActivity that is not finishing.
        do {
            if (null == info) {
                break;
            }

            final Activity activity = UiInstance.getInstance().getTopActivity();
            if (null == activity) {
                break;
            }

            if (activity instanceof BasicActivity || activity instanceof FragmentActivity) {

                if (activity.isFinishing()) {
                    break;
                }

                LoadingDialog dialog = new LoadingDialog(activity);
                dialog.setMessage(R.string.delete_record);
                dialog.setSubMessage(R.string.delete_all_confirm_1);

                //取消
                dialog.setNegativeButton(R.string.dialog_btn_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only dismisses; the record, its files and its row stay untouched.
                        dialog.dismiss();
                    }
                });

                //确定
                dialog.setPositiveButton(R.string.dialog_btn_ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button is the one that removes the record.
                        // It broadcasts the state for the app id first, then deletes the record
                        // files, then the database row.
                        dialog.dismiss();

                        //广播下载状态更新
                        DownloadManager.broadcastProgressById(info.getAppid(), -2, -1);

                        //移除数据库列表
                        DownloadFileUtils.deleteRecordFiles(info);
                        // Removes the row by app id through a named statement key and table key,
                        // after the files are gone, so no row outlives its files.
                        DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID",
                                info.getAppid(), SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    }
                });

                dialog.show();

            }
        } while (false);
    }

    /**
     * Sums getNeedDownloadSize over an AppInfo or an ArrayList of them and returns 0.0 for null or
     * any other type. The sum is rounded to one decimal by scaling by 10, rounding to a long and
     * dividing back: 7.26 gives 72.6, then 73, then 7.3. An empty list returns 0.0.
     */
    public static double totalDownloadSize(Object data) {
        double totalSize = 0.0d;

        if (data instanceof AppInfo) {
            totalSize = ((AppInfo)data).getNeedDownloadSize();
        } else if (data instanceof ArrayList<?>) {
            ArrayList<AppInfo> appinfos = (ArrayList<AppInfo>)data;
            double size;
            for (AppInfo appinfo : appinfos) {
                size = appinfo.getNeedDownloadSize();
                totalSize += size;
            }
        }

        // 保留一位小数
        totalSize = Math.round(totalSize * 10) / (double)10;

        return totalSize;
    }

    /**
     * Returns null when there is no top activity and an unshown dialog otherwise; a finishing
     * activity also leaves it null.
     */
    public static LoadingDialog showRetryDialog(final int installCount, double percent) {

        final Activity activity = UiInstance.getInstance().getTopActivity();
        if (null == activity) {
            return null;
        }

        LoadingDialog dialog = null;
        do {

            if (activity.isFinishing()) {
                break;
            }

            final LoadingDialog retryDialog = new LoadingDialog(activity);
            dialog = retryDialog;
            dialog.setMessage(R.string.dialog_title);
            dialog.setSubMessage(activity.getResources().getString(R.string.download_error_tips));

            //取消
            dialog.setNegativeButton(R.string.dialog_btn_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel turns on Wi-Fi-only mode and turns off auto download, so queued work
                    // waits for Wi-Fi.
                    retryDialog.dismiss();
                    DownloadManager.getInstance().setDownloadOnWifiOnly(true);
                    DownloadManager.getInstance().setAutoDownload(false);
                }
            });

            //确定
            dialog.setPositiveButton(R.string.dialog_btn_ok, new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // OK only dismisses and shows a toast with installCount in the array format;
                    // no download call is made here.
                    retryDialog.dismiss();

                    String toastMsg = activity.getString(R.string.toast_downloading_array,
                            installCount);
                    Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
                }
            });

        } while (false);

        return dialog;
    }

    /**
     * config must be non-null because its fields are read directly, and listener must be non-null
     * because each button callback calls it. The positive button reports left and the negative
     * reports right. A null text leaves that button unset.
     */
    public static Dialog showCustomDialog(Activity activity, final DialogConfig config,
            final DialogClickListener listener) {

        Dialog dialog = null;
        final LoadingDialog popupDialog = new LoadingDialog(activity);

        // Message and sub-message are set only when present, so a config with just button texts
        // still builds.
        if (null != config.message) {
            popupDialog.setMessage(config.message);
        }
        if (null != config.subMessage) {
            popupDialog.setSubMessage(config.subMessage);
        }

        if (null != config.positiveText) {
            popupDialog.setPositiveButton(config.positiveText, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    listener.onClick(ClickButton.left, config.data, config.index);
                }
            });
        }
        if (null != config.negativeText) {
            popupDialog.setNegativeButton(config.negativeText, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    listener.onClick(ClickButton.right, config.data, config.index);
                }
            });
        }

        // The dialog handed to onCancel is the one dismissed, and the listener then receives
        // cancel with the same data and index as the buttons.
        popupDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                listener.onClick(ClickButton.cancel, config.data, config.index);
            }
        });

        popupDialog.show();
        // The underlying Dialog is fetched after show(), so the caller gets the instance that is
        // on screen.
        dialog = popupDialog.getDialog();
        return dialog;
    }

    /**
     * The card id is set before the image load so the card knows which app the loaded bitmap
     * belongs to.
     */
    private static void bindAppCard(AppCardViewNew appCard, AppInfo appinfo) {

        appCard.setCardId(appinfo.getId());

        AppCardImageCallback appCardImageCallback = new AppCardImageCallback(appCard, appinfo,
                278);
        //加载卡片图片
        CachedBitmap cachedBitmap = null;
        // A cached bitmap is applied at once. On a miss the launcher icon is shown as a
        // placeholder and the callback built above is handed to the loader with the same size
        // argument.
        cachedBitmap = ImageLoader.getInstance().loadImageByNumber(278,
                appinfo.getPkname(), appinfo.getId(), 18,
                appCardImageCallback, false);
        if (null != cachedBitmap) {
            appCard.applyImage(appinfo.getId(), cachedBitmap, 278);
        } else {
            appCard.setImageResource(R.drawable.ic_launcher);
        }

    }

    //应用详情弹框
    public static Dialog showAppDetailDialog(Activity activity, final DialogConfig config,
            final DialogClickListener listener) {

        // config.data must be a DialogData because it is cast directly; a null appInfo inside it
        // leaves name, version and size empty and binds no icon.
        Dialog dialog = null;
        AppInfo appInfo = ((DialogData)(config.data)).appInfo;

        String appName = "";
        String appVersion = "";
        String appSize = "";
        if (null != appInfo) {
            appName = appInfo.getName();
            appVersion = appInfo.getVersion();

            // The displayed size is old size plus patch size, cut to a whole long before
            // formatting: 1000.9 plus 0.5 gives 1001.4, then 1001.
            double tmpSize = appInfo.getOldSize() + appInfo.getPatchSize();
            appSize = UninstallUtils.getSizeAndUnit((long) tmpSize);
        }

        //自定义布局
        View view = View.inflate(activity, R.layout.view_download_dialog, null);

        //App图标
        AppCardViewNew appCardView = (AppCardViewNew)view.findViewById(R.id.show_img);

        //App名称
        TextView tvName = (TextView)view.findViewById(R.id.product_name);
        //App版本  
        TextView tvVersion = (TextView)view.findViewById(R.id.product_version);
        //App大小
        TextView tvSize = (TextView)view.findViewById(R.id.product_size);

        TextView tvCancel = (TextView)view.findViewById(R.id.cancel);
        TextView tvDownload = (TextView)view.findViewById(R.id.download);

        tvCancel.setTextColor(activity.getResources().getColor(R.color.divider_line_color_black));
        tvCancel.getPaint().setFakeBoldText(true);

        // The inflated layout is the whole dialog content, so the buttons are TextViews wired
        // below rather than dialog buttons.
        final ThemedDialog newdialog = new ThemedDialog(activity, R.style.themeDialog, view);

        //显示名称信息
        tvName.setText(appName);
        //显示版本信息
        tvVersion.setText(appVersion);
        //显示大小信息
        tvSize.setText(appSize);
        //绑定图标信息
        if (null != appInfo) {
            bindAppCard(appCardView, appInfo);
        }

        if (null != config.positiveText) {
            tvDownload.setText(config.positiveText);
        }
        if (null != config.negativeText) {
            tvCancel.setText(config.negativeText);
        }

        tvDownload.setText(config.positiveText);
        // Download reports left and cancel reports right, each after dismissing, matching the
        // order used by showCustomDialog.
        tvDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newdialog.dismiss();
                listener.onClick(ClickButton.left, config.data, config.index);
            }
        });

        tvCancel.setText(config.negativeText);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newdialog.dismiss();
                listener.onClick(ClickButton.right, config.data, config.index);
            }
        });

        // Cancelling through back or outside touch reports cancel with the same data and index.
        newdialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                listener.onClick(ClickButton.cancel, config.data, config.index);
            }
        });

        newdialog.show();

        dialog = newdialog;
        return dialog;
    }

    /**
     * Returns null when there is no top activity. Its one button reports single with null data and
     * the given index, and progress starts at 0.
     */
    public static LoadingDialog showSingleChoiceDialog(final DialogClickListener listener,
            final int index) {

        final Activity activity = UiInstance.getInstance().getTopActivity();
        if (null == activity) {
            return null;
        }

        LoadingDialog dialog = null;
        do {

            if (activity.isFinishing()) {
                break;
            }

            final LoadingDialog choiceDialog = new LoadingDialog(activity);
            dialog = choiceDialog;
            dialog.setMessage(R.string.dialog_title_single_choice);
            dialog.setProgress(0.0F);
            dialog.setSubMessage(activity.getResources().getString(R.string.download_error_tips));

            // Only a negative button is set, so this dialog has a single acknowledgement button.
            dialog.setNegativeButton(R.string.dialog_btn_known, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceDialog.dismiss();
                    listener.onClick(ClickButton.single, null, index);
                }
            });

        } while (false);

        return dialog;
    }

    /**
     * Progress dialog of a batch uninstall; its cancel button reports ClickButton.cancel with
     * null data and the given index.
     */
    public static LoadingDialog showUninstallDialog(final DialogClickListener listener,
            final int index) {
        final Activity activity = UiInstance.getInstance().getTopActivity();
        if (null == activity || activity.isFinishing()) {
            return null;
        }
        // Progress starts at 0 and the dialog is returned without show(); null comes back when the
        // activity is missing or finishing.
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage(R.string.uninstalling_apps);
        dialog.setProgress(0.0F);
        dialog.setNegativeButton(android.R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(ClickButton.cancel, null, index);
            }
        });
        return dialog;
    }

    /**
     * 显示一个加载提示的dialog
     * @param reason 显示的文字提示
     */
    public static Dialog showLoadingDialog(int reason) {
        // reason is a string resource id passed to setText(int). Returns null when no live top
        // activity exists and does not call show() on the result.
        final Activity activity = UiInstance.getInstance().getTopActivity();
        if (null == activity || activity.isFinishing()) {
            return null;
        }
        ThemedDialog loadingDialog = null;
        View view = activity.getLayoutInflater().inflate(R.layout.search_loading_dialog, null);
        TextView msgTV = (TextView)view.findViewById(R.id.txt);
        msgTV.setText(reason);

        loadingDialog = new ThemedDialog(activity, R.style.themeDialog, view, true);
        loadingDialog.setPosition(Gravity.CENTER, 0, 0);
        // Outside touches do not close it, so it stays until dismissed in code.
        loadingDialog.setCanceledOnTouchOutside(false);

        return loadingDialog;
    }

    /**
     * Needs a top activity that is a BasicActivity or FragmentActivity and not finishing, or it
     * returns with no dialog.
     */
    public static void showActionDialog(final AppInfo app, int msgRes, int cancelRes, int confirmRes,
            final PopupWindowHost host, final AnimationParam param, final String tab1,
            final String path, final UpgradeClickCallback callback, final AnimationCallback ac) {
        final Activity topActivity = UiInstance.getInstance().getTopActivity();
        if (null != topActivity
                && (topActivity instanceof BasicActivity || topActivity instanceof FragmentActivity)) {
            if (topActivity.isFinishing()) {
                return;
            }
        } else {
            return;
        }
        String message = topActivity.getString(R.string.action_dialog_title);
        final DialogConfig config = new DialogConfig();
        config.message = message;
        config.subMessage = topActivity.getString(msgRes);
        // The positive button gets the cancelRes text and the negative gets the confirmRes text;
        // only the positive button, reported as left, starts any work.
        config.positiveText = topActivity.getString(cancelRes);
        config.negativeText = topActivity.getString(confirmRes);
        DialogUtil.showCustomDialog(topActivity, config, new DialogClickListener() {
            @Override
            public void onClick(ClickButton button, Object data, int index) {
                switch (button) {
                    case left:
                        // For the two partial-file messages the existing download task is
                        // restarted directly, with no popup, tab stamping or count update.
                        if (msgRes == R.string.exist_partial_lack || msgRes == R.string.exist_partial_unavailable) {
                            DownloadManager.getInstance().startDownloadTask(
                                    DaemonApplication.mContext, app, true, true, null, null, null,
                                    false);
                        } else {
                            if (host != null) {
                                host.startPopupwindow(param, ac);
                            }

                            // tab1, path and action 5 are set on the app before the download
                            // starts, so the download sees them.
                            app.setTab1(tab1);
                            app.setPath(path);
                            app.setAction(5);
                            DownloadManager.getInstance().startAppDownloadWithPopup(app, null, null,
                                    null);
                            if (callback != null) {
                                // The shared count is decremented before the listener reads it: a
                                // count of 3 becomes 2 and 2 is passed.
                                callback.listener.onCountChanged(--callback.count);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * @param context 上下文
     *
     */
    public static void showFilterDialog(Context context, FilterListener lis) {
        // Returns silently when either argument is null.
        if (context == null || lis == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.filterDialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        // FLAG_DIM_BEHIND is what makes the 0.5 dimAmount take effect on the window behind.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View view = View.inflate(context, R.layout.item_search_filter, null);
        final CheckBox cb1 = (CheckBox)view.findViewById(R.id.cb_official_app);
        final CheckBox cb2 = (CheckBox)view.findViewById(R.id.cb_app_without_ad);
        View v1 = view.findViewById(R.id.include_official_app);
        View v2 = view.findViewById(R.id.exclude_app_with_ad);
        // Tapping the whole row toggles its checkbox, so users need not hit the box itself.
        v1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb1 != null) {
                    cb1.setChecked(!cb1.isChecked());
                }
            }
        });
        v2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb2 != null) {
                    cb2.setChecked(!cb2.isChecked());
                }
            }
        });
        Button bt1 = (Button)view.findViewById(R.id.bt_cancel);
        Button bt2 = (Button)view.findViewById(R.id.bt_confirm);
        // Cancel dismisses without calling the listener, so no filter change is reported.
        bt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        final FilterListener finalLis = lis;
        // Confirm reports both checkbox states first and dismisses after.
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (finalLis != null) {
                        finalLis.onFilter(cb1.isChecked(), cb2.isChecked());
                    }
                    dialog.dismiss();
                }
            }
        });
        // When the listener is a SearchActivity, its current filters preset the checkboxes before
        // the content is set and the dialog is shown.
        if (lis instanceof SearchActivity) {
            cb1.setChecked(((SearchActivity)lis).isOfficialFilter());
            cb2.setChecked(((SearchActivity)lis).isNoAdFilter());
        }
        dialog.setContentView(view);
        dialog.show();
    }
}
