/*
 * Asks the user, through an info dialog on the top activity, whether to use root, then hands a
 * single AppInfo or a list of them to a PopupCallback. Constructors fill either the single-item
 * fields or beanList, plus a callback. Choice 1 in the dialog requests root with this object as
 * listener, so onRootListener later stores the result, toasts it and posts the callbacks. Any
 * other choice runs the callbacks at once and shows a declined toast. notifyCallbacks runs the
 * callbacks without asking.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.root.core.RootChecker;
import com.drarivik.root.core.RootListener;
import com.drarivik.base.stats.AppStats;

import java.util.ArrayList;

public class RootInstallTask implements RootListener {
	/**
	 * Passed as the AnimationCallback on the declined path and in notifyCallbacks; onRootListener
	 * passes null instead.
	 */
	AnimationCallback owner;
	/**
	 * bean, popup and animParam are set only by the first constructor and beanList only by the
	 * list constructors, so normally just one of the two callback calls fires.
	 */
	AppInfo bean = null;
	PopupWindowHost popup = null;
	IAnimationPosParam animParam = null;
	ArrayList<AppInfo> beanList = null;
	PopupCallback callback = null;

	public RootInstallTask(AppInfo bean, PopupWindowHost popup,
			IAnimationPosParam animParam) {
		this.bean = bean;
		this.popup = popup;
		this.animParam = animParam;
		// Default single-item callback: registers the item as downloading and starts the popup
		// animation only when both popup and param are present.
		this.callback = new PopupCallback() {
			@Override
			public void onItemsChanged(ArrayList<AppInfo> items) {
				DownloadManager.getInstance().replaceDownloadList(items);
			}

			@Override
			public void onItemAction(AppInfo item, PopupWindowHost popup,
					IAnimationPosParam param, AnimationCallback callback) {

				DownloadManager.getInstance().addDownloadingApp(item);
				
				if (popup != null && param != null) {
					
					popup.startPopupwindow(param, callback);
				}
			}
		};
	}
	
	/**
	 * Same default callback as the first constructor; for a list, onItemsChanged hands it to
	 * replaceDownloadList.
	 */
	public RootInstallTask(ArrayList<AppInfo> beanList) {
		
		this.beanList = beanList;
		this.callback = new PopupCallback() {
			@Override
			public void onItemsChanged(ArrayList<AppInfo> items) {
				
				DownloadManager.getInstance().replaceDownloadList(items);
			}

			@Override
			public void onItemAction(AppInfo item, PopupWindowHost popup,
					IAnimationPosParam param, AnimationCallback callback) {

				DownloadManager.getInstance().addDownloadingApp(item);
				
				if (popup != null && param != null) {
					
					popup.startPopupwindow(param, callback);
				}
			}
		};
	}
	
	/**
	 * cb is used as given; if it is null, any path that calls the callback throws
	 * NullPointerException.
	 */
	public RootInstallTask(ArrayList<AppInfo> beanList, PopupCallback cb) {
		
		this.beanList = beanList;
		this.callback = cb;
	}
	
	public void setOwner(AnimationCallback owner) {
		this.owner = owner;
	}
	
	public void show() {
		
		showPopupOnActivity(bean, popup, animParam, false);
	}

	private void showPopupOnActivity(final Object bean, PopupWindowHost popup,
			IAnimationPosParam animParam, boolean auto_icon_animation) {
        // Without a live top activity no dialog is shown, no callback runs and the dialog time is
        // not recorded.
        final Activity context = UiInstance.getInstance().getTopActivity();
        if (null == context || context.isFinishing()) {
            return ;
        }

		DialogHelper.showInfoDialog(context,
				new DialogDismissListener() {
					@Override
					public void onDialogDismiss(DialogInterface dialog, int which) {
						// 1 asks for root; anything else continues without it
						if (which == 1) {
							// Callbacks are deferred here; onRootListener runs them once
							// RootChecker reports back.
							RootChecker.getInstance().requestRoot(RootInstallTask.this);
						} else {
							if (RootInstallTask.this.bean != null) {
								callback.onItemAction(RootInstallTask.this.bean, RootInstallTask.this.popup,
										RootInstallTask.this.animParam, owner);
							}
							
							if (beanList != null) {
								callback.onItemsChanged(beanList);
							}
							UiInstance.getInstance().post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DaemonApplication.mContext,
											StringRes.root_declined_tip,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}

				});

		// Records the time the dialog was shown, not when it was answered.
		AppStats.getInstance()
				.setRootDialogTime(System.currentTimeMillis());
	}

	/*
	 * Shows a toast for the root result, then runs the pending callbacks.
	 */

	@Override
	public void onRootListener(int errCode) {

		// Codes other than 0 and 1 skip the toast and the stored flag but still run the callbacks
		// below.
		if (errCode == 0) {// 0为执行成功
			Logger.debug("SSuExec", "SSuExec-->autoInstaller Succeed!!");
			AppConfig.setGetRoot(true);
			UiInstance.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (UiInstance.getInstance() != null && UiInstance.getInstance().getTopActivity() != null) {
                        Toast.makeText(UiInstance.getInstance().getTopActivity(),
                                StringRes.root_success_tip, Toast.LENGTH_SHORT).show();
                    }
                }
            });
		} else if (errCode == 1) {// 1为执行失败
			Logger.debug("SSuExec", "SSuExec-->autoInstaller failed!!");
			AppConfig.setGetRoot(false);
			UiInstance.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (UiInstance.getInstance() != null && UiInstance.getInstance().getTopActivity() != null) {
                        Toast.makeText(UiInstance.getInstance().getTopActivity(),
                                StringRes.root_failed_tip, Toast.LENGTH_SHORT).show();
                    }
                }
            });
		}

		// Posted to the UI handler whatever errCode was, after the toast post, and with null as
		// the AnimationCallback rather than owner.
		UiInstance.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (bean != null) {
					callback.onItemAction(bean, popup, animParam, null);
				}

				if (beanList != null) {
					callback.onItemsChanged(beanList);
				}
			}
		});
	}
	
	/**
	 * Runs the callbacks right away on the calling thread, with no dialog or root request.
	 */
	public void notifyCallbacks() {
		
		if (bean != null) {
			
			callback.onItemAction(bean, popup, animParam, owner);
		}

		if (beanList != null) {

			callback.onItemsChanged(beanList);
		}
	}
}
