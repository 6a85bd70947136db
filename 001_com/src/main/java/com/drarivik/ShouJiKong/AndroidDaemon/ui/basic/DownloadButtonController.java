/*
 * Keeps one ProgressButton in step with the download and upgrade state of one AppInfo2. onProgress
 * stores progress on the bean and forwards it as a message to messageHandler, which redraws the
 * percent text and, at 100, switches to the finished look. progressListener and thirdAppupgrade
 * update the bean and then leave all drawing to UiUtil.updateButtonState through refresh.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;

/**
 * Registers with DownloadAppReceiver and AppUpgradeManager2 on construction, leaves them (and the
 * banner task listener) while the button is out of a window and joins again when it is back.
 * setBean must run before any range or message callback, since those read appBean without a null
 * check.
 */
public class DownloadButtonController implements DownloadProgressListener, UpgradeCallback,
		com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener {
	private ProgressButton button;

	private Context context;

	/**
	 * Bean currently shown; null until setBean, and its id filters the progress events.
	 */
	AppInfo2 appBean;

	/**
	 * Handles messages from onProgress: what holds the downloaded value and obj the boxed bean id,
	 * so messages for a bean replaced since then are dropped.
	 */
	private MessageHandler messageHandler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null && ((Integer) msg.obj).intValue() == appBean.getId()) {
				updateProgressText();
				// Only a value of exactly 100 switches the button to its finished look; lower
				// values only redraw the percent.
				if (msg.what == 100) {
					updateButtonState();
				}
			}
		}
	};

	public DownloadButtonController(Context context, View button) {
		this.context = context;
		this.button = (ProgressButton) button;
		DownloadAppReceiver.regObserver(this);
		AppUpgradeManager2.getInstance().addListener(this);
		button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				DownloadAppReceiver.regObserver(DownloadButtonController.this);
				AppUpgradeManager2.getInstance().addListener(DownloadButtonController.this);
				if (appBean != null) {
					BannerDownloadManager.getInstance().registerListener(appBean.getId(), DownloadButtonController.this);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				DownloadAppReceiver.unRegObserver(DownloadButtonController.this);
				AppUpgradeManager2.getInstance().removeListener(DownloadButtonController.this);
				if (appBean != null) {
					BannerDownloadManager.getInstance().unregisterListener(appBean.getId(), DownloadButtonController.this);
				}
			}
		});
	}

	/**
	 * Moves the banner registration from the old bean's id to the new one, so a reused button
	 * stops getting the old app's updates; the argument must be non-null because its id is read at
	 * once.
	 */
	public void setBean(AppInfo2 appBean) {
		if (this.appBean != null) {
			BannerDownloadManager.getInstance().unregisterListener(this.appBean.getId(), this);
		}
		this.appBean = appBean;
		BannerDownloadManager.getInstance().registerListener(this.appBean.getId(), this);
	}

	@Override
	public void update() {

	}

	@Override
	public void upgradefinish() {

	}

	@Override
	public void thirdAppupgrade(String pkgName, boolean isInitiativeUpgrade) {
		// Only the bean with this package name is touched: a user-started upgrade of an app
		// already marked for upgrade clears the mark, and any other call sets the mark and type
		// -2.
		if (appBean != null && appBean.getPkname() != null && appBean.getPkname().equals(pkgName)) {
			if (isInitiativeUpgrade && appBean.isUpgradeListbean()) {
				appBean.setUpgradeListbean(false);
			} else {
				appBean.setUpgradeListbean(true);
				appBean.setDownLoadType(-2);
			}
			// The redraw is posted through ActionDispatcher instead of running inside this
			// callback.
			ActionDispatcher.getInstance().post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	@Override
	public void onProgress(int id, int total, int downloadSize) {
		// The value is stored on the bean first because the handler reads it back from there; what
		// carries the same value for the 100 check.
		if (id == appBean.getId()) {
			appBean.setTempprogressdata(downloadSize);

			Message msg = new Message();
			msg.what = downloadSize;
			msg.obj = id;
			ActionDispatcher.getInstance().sendMessage(msg, messageHandler);
		}
	}

	/**
	 * 更新下载进度显示
	 */
	final void updateProgressText() {

		// For signature type 4, the part of the file outside the patch counts as already done, and
		// the received progress is scaled into the patch's share of the total size.
		if (appBean.getSignatureType() == 4) {
			double androidlprogress = (appBean.getSize() - appBean.getPatchSize2()) / appBean.getSize() * 100.0; // 非patch部分占比
			androidlprogress = (int) androidlprogress;
			double curtemprogress = appBean.getTempprogressdata() * (appBean.getPatchSize2() / appBean.getSize()); // 当前进度占比
			int downprogress = (int) (curtemprogress + androidlprogress);
			button.setText(downprogress + "%");
			button.setProgress(downprogress);

		} else {
			// Otherwise the stored value is used directly as the percent.
			button.setText(appBean.getTempprogressdata() + "%");
			button.setProgress(appBean.getTempprogressdata());
		}

	}

	/**
	 * 更新按钮状态
	 */
	final void updateButtonState() {
		// When the feature flag is on, the finished download locks the button with type 8. Either
		// way the banner listener is removed, so no further range updates arrive until the button
		// is attached again.
		if (CConstant.featureEnabled) {
			appBean.setDownLoadType(8);
			button.setTextColor(context.getResources().getColor(ColorRes.inactiveButtonText));
			button.setBackgroundColor(context.getResources().getColor(
					ColorRes.disabledButtonBackground));
			button.setFillColor(context.getResources().getColor(
					ColorRes.disabledButtonProgress));
			button.setTextColor(context.getResources().getColor(
					ColorRes.disabledButtonText));
			button.setText(context
					.getString(StringRes.disabledButtonLabel));
			button.setEnabled(false);
		} else {
			button.setBackgroundColor(context.getResources().getColor(
					ColorRes.activeButtonColor));
			button.setFillColor(context.getResources().getColor(
					ColorRes.activeButtonColor));
			button.setTextColor(Color.WHITE);
			button.setText(context
					.getString(StringRes.activeButtonLabel));
			button.setEnabled(true);
		}
		BannerDownloadManager.getInstance()
				.unregisterListener(appBean.getId(), this);

	}

	@Override
	public void progressListener(int progress, String pkg, int id, int downLoadType) {
		// Ignores events that arrive before setBean or belong to another app.
		if (appBean == null || appBean.getId() != id) {
			return;
		}
		// 更新下载状态
		applyDownloadState(progress, downLoadType);
		refresh();
	}

	/**
	 * Copies the reported type and progress onto the bean, then corrects the state against the
	 * installed version for types 3 and -2.
	 */
	private void applyDownloadState(int progress, int downLoadType) {
		appBean.setDownLoadType(downLoadType);
		appBean.setTempprogressdata(progress);
		if (downLoadType == 3) {
			// The bean's version code is raised to the installed one if it is lower (bean 5,
			// installed 7 gives 7) and is never lowered.
			int version = UiUtil.getVersionCode(appBean.getPkname(), DaemonApplication.mContext);
			if (appBean.getVersioncode() < version) {
				appBean.setVersioncode(version);
			}
			if (CConstant.featureEnabled) {
				String hint = context.getString(StringRes.downloadStateToast, appBean.getName());
				BasicActivity.showToast(hint, Toast.LENGTH_SHORT);
			}

		} else if (downLoadType == -2) {
			int version = UiUtil.getVersionCode(appBean.getPkname(), DaemonApplication.mContext);
			// An installed version equal to the bean's (both 7) turns -2 into 3 and clears the
			// upgrade mark; -1 with a positive bean version clears the mark and sets signature
			// type -1.
			if (appBean.getVersioncode() == version) {
				// 已安装版本与当前版本一致
				appBean.setUpgradeListbean(false);
				appBean.setDownLoadType(3);
			} else if (version == -1 && appBean.getVersioncode() > 0L) {
				// 未安装
				appBean.setUpgradeListbean(false);// 修改状态
				appBean.setDownLoadType(-2);
				appBean.setSignatureType(-1);

			}
		}
	}

	/**
	 * Redraws purely from the bean, so callers must update the bean first.
	 */
	public void refresh() {
		refreshButton();
	}

	private void refreshButton() {
		// All drawing for the current bean state is left to UiUtil.updateButtonState.
		UiUtil.updateButtonState(context, appBean, button);
	}

}
