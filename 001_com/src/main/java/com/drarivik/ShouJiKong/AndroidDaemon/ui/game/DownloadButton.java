/*
 * Drives a download button whose text, colours, background and enabled state follow an AppBean2's
 * download type. The constructors subscribe the button to the broadcast receiver and the upgrade
 * manager, and bindApp adds a per-app progress listener. Each callback path writes progress, type
 * or upgrade state into the shared bean and then redraws through refreshButton. Progress from
 * onProgress goes through a MessageHandler sent via UiInstance, which redraws and, at 100,
 * detaches the per-app listener. Callbacks can arrive before bindApp, so appInfo may still be null
 * when they do.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

public class DownloadButton extends Button implements DownloadProgressListener
		,UpgradeCallback,com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener {

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DownloadAppReceiver.regObserver(this);
		AppUpgradeManager2.getInstance().addListener(this);
	}

	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		DownloadAppReceiver.regObserver(this);
		AppUpgradeManager2.getInstance().addListener(this);
	}

	/**
	 * Bean shown by the button; it is null until bindApp, and the callbacks change its progress,
	 * type, version and upgrade flag in place.
	 */
	AppBean2 appInfo;
	Context context;

	/**
	 * Called again by the handler to redraw, so each call registers this button for the app's id
	 * once more before refreshing.
	 */
	public void bindApp(AppBean2 app) {
		this.appInfo = app;
		BannerDownloadManager.getInstance().registerListener(app.getId(), this);
		refreshButton(app);

	}

	final void refreshButton(AppBean2 app) { // 刷新下载按钮,根据下载状态改变下载按钮.

		// Types 0, -1, 1 and -3 all show the stored percentage with no background, type 3 offers
		// install, and type 2 offers download, highlighted when the signature type is 1 or 2.
		if (app.getDownLoadType() == 0
				|| app.getDownLoadType() == -1
				|| app.getDownLoadType() == 1
				|| app.getDownLoadType() == -3) {// 正在下载
			this.setTextColor(context.getResources().getColorStateList(
					ColorRes.progressText));
			this.setText(app.getTempprogressdata() + "%");
			this.setBackgroundDrawable(null);
		} else if (app.getDownLoadType() == 3) {// 可以安装的type为3
			this.setBackgroundResource(DrawableRes.btnInstallBg);
			this.setText(StringRes.install);
			this.setTextColor(context.getResources().getColorStateList(
							ColorRes.installText));
		} else if (app.getDownLoadType() == 2) {
			if (app.getSignatureType() == 1
					|| app.getSignatureType() == 2) {
				this.setBackgroundResource(DrawableRes.btnHighlightBg);
			} else {
				this.setBackgroundResource(DrawableRes.btnNormalBg);
			}
			this.setText(StringRes.download);
			this.setTextColor(Color.WHITE);
		} else if (app.getDownLoadType() == -2) {
			this.setTextColor(Color.WHITE);
			// For type -2 the upgrade flag chooses between an upgrade button and a plain installed
			// label; signature types other than 1 or 2 get the normal background.
			if(app.isUpgradeListbean()){
				if (app.getSignatureType() == 1
						|| app.getSignatureType() == 2) {
					this.setBackgroundResource(DrawableRes.btnHighlightBg);
				}else if(app.getSignatureType() == 4){
					this.setBackgroundResource(DrawableRes.btnNormalBg);
				}else{
					this.setBackgroundResource(DrawableRes.btnNormalBg);
				}
				this.setText(StringRes.upgrade);
			}else{
				this.setText(StringRes.installed);
				this.setBackgroundResource(DrawableRes.btnNormalBg);
			}
		} else if(app.getDownLoadType() == 8){
			this.setTextColor(context.getResources().getColorStateList(
					ColorRes.progressText));
			this.setText(StringRes.installing);
			this.setBackgroundDrawable(null);
			app.setDownLoadType(8); 
		}else if(app.getDownLoadType() == 7){
			this.setText(StringRes.download);
			this.setBackgroundResource(DrawableRes.btnNormalBg);
			this.setTextColor(Color.WHITE);
			// Type 7 is drawn like a download and rewritten to 2, so later redraws take the type 2
			// branch.
			app.setDownLoadType(2);
		}
		// Runs after the type branches, so for this one package name the button keeps the branch's
		// text but is disabled, with white text and the signature-based background; every other
		// package is re-enabled here, undoing any earlier disable.
		if (StringUtil.isEqual(app.getPkname(), "com.drarivik.ShouJiKongService")) {
			this.setEnabled(false);
			this.setTextColor(Color.WHITE);
			if (app.getSignatureType() == 1
					|| app.getSignatureType() == 2) {
				this.setBackgroundResource(DrawableRes.btnHighlightBg);
			} else {
				this.setBackgroundResource(DrawableRes.btnNormalBg);
			}
		} else {
			this.setEnabled(true);
		}
	}
	
	@Override
	public void onProgress(int id, final int hashcode, int progress) {// 设置下载进度
		// Filters by id because progress arrives for every app; the message carries only progress
		// and id, while the bean keeps the percentage.
		if (id == appInfo.getId()) {
			appInfo.setTempprogressdata(progress);
			Message msg = new Message();
			msg.what = progress;
			msg.obj = id;
			UiInstance.getInstance().sendMessage(msg, handler);
		}
	}

	MessageHandler handler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Rechecks the id on delivery, since appInfo may have been rebound after the message
			// was sent.
			if (msg != null && msg.obj != null
					&& (Integer) msg.obj == appInfo.getId()) {
				refreshProgressText();
				// At 100 percent with root, the bean becomes type 8 so the redraw shows
				// installing; without root the text reverts to download and refreshButton decides
				// from the existing type.
				if (msg.what == 100) {
					if(AppConfig.isGetRoot()){
						DownloadButton.this.setText(StringRes.installing);
						DownloadButton.this.setBackgroundDrawable(null);
						appInfo.setDownLoadType(8); 
						DownloadButton.this
								.setTextColor(context.getResources()
										.getColorStateList(ColorRes.progressText));
					}else{
						DownloadButton.this.setBackgroundResource(DrawableRes.btnNormalBg);
						DownloadButton.this.setTextColor(Color.WHITE);
						DownloadButton.this.setText(context.getResources().getString(
								StringRes.download));
					}
					bindApp(appInfo); // 刷新按钮
					// Must follow bindApp, which registers the listener again; in the other order
					// the finished app would stay registered.
					BannerDownloadManager.getInstance().unregisterListener(
							appInfo.getId(), DownloadButton.this);
				} else {
					bindApp(appInfo);
				}
			}
		}
	};

	final void refreshProgressText() {
		this.setTextColor(context.getResources().getColorStateList(
				ColorRes.progressText));
		// Signature type 4 maps patch progress onto the whole app: the part not covered by the
		// patch counts as done, and the download percentage is scaled by the patch's share of the
		// size.
		if (appInfo.getSignatureType() == 4) {
			// 增量更新: 已有部分加上补丁下载进度
			int Pm0 = (int) ((appInfo.getSize() - appInfo.getPatchSize2()) / appInfo.getSize() * 100.0);
			DownloadButton.this
					.setText((int) (Pm0 + appInfo.getTempprogressdata() * (appInfo.getPatchSize2() / appInfo.getSize())) + "%");

		} else {
			DownloadButton.this.setText(""
					+ appInfo.getTempprogressdata() + "%");
		}
	}

	@Override
	public void progressListener(int progress, String url, int id, int type) {
		// Broadcasts can reach the button before bindApp has set a bean.
		if (appInfo == null || context == null) {
			return;
		}
		if (appInfo.getId() == id) {
			appInfo.setTempprogressdata(progress);
			// The broadcast type is stored first so the branches below can override it before the
			// redraw.
			appInfo.setDownLoadType(type);
			if (type == 3) {// 下载完成
				int versionCode = UiUtil.getVersionCode(appInfo.getPkname(),DaemonApplication.mContext);
				// The stored version code is raised to the installed one when that is higher and
				// never lowered; with root a toast also announces the install.
				if (appInfo.getVersioncode() < versionCode) {
					appInfo.setVersioncode(versionCode);
				}
				if (AppConfig.isGetRoot()) {
					BasicActivity.showToast(
                            context.getString(StringRes.installingToast, appInfo.getName()),
                            Toast.LENGTH_SHORT);
				}
			} else if (type == -2) {

				int localVersionCode = UiUtil.getVersionCode(appInfo.getPkname(),DaemonApplication.mContext);
				// Matching versions turn the bean back to installable type 3; a -1 lookup with a
				// positive stored version keeps type -2 and resets the signature type to -1, so
				// refreshButton shows installed on the normal background.
				if (appInfo.getVersioncode() == localVersionCode) {
					appInfo.setUpgradeListbean(false);
					appInfo.setDownLoadType(3);
				} else if (localVersionCode == -1
						&& appInfo.getVersioncode() > 0) {
					appInfo.setUpgradeListbean(false);
					appInfo.setDownLoadType(-2);
					appInfo.setSignatureType(-1);
				}
			}
			refreshButton(appInfo);
		}
	}

	/**
	 * Left empty; this button reacts to upgrades only through thirdAppupgrade.
	 */
	@Override
	public void update() {

	}

	@Override
	public void thirdAppupgrade(String pkname, boolean boo) {
		if (appInfo!=null&&appInfo.getPkname()!=null&&appInfo.getPkname().equals(pkname)) {
			// A true flag clears the upgrade state only when it is set; any other call marks the
			// bean as an upgrade of type -2, which refreshButton draws as upgrade.
			if(boo&&appInfo.isUpgradeListbean()){
				appInfo.setUpgradeListbean(false);
			}else{
				appInfo.setUpgradeListbean(true);
				appInfo.setDownLoadType(-2);
			}
			// Captures the current bean so the posted redraw uses it even if bindApp replaces
			// appInfo first.
			final AppBean2 tempInfo = appInfo;

			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					refreshButton(tempInfo);
				}
			});
		}
	}

	@Override
	public void upgradefinish() {
	}
}
