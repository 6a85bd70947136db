/*
 * A row in the upgrade push list that follows one app's download progress. Progress callbacks for
 * that app are forwarded to a UI handler, which rewrites the button text. At 100 percent the
 * handler turns the button into an install button and stops listening. appInfo must be set before
 * progress arrives, since onProgress reads it directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class UpgradePushItemView extends RelativeLayout implements
		DownloadProgressListener {
	private AppCardViewNew appCardView;
	private TextView titleView;
	Button actionButton;
	AppInfo appInfo;
	Context context;
	private int cachedState = -1;

	public UpgradePushItemView(Context context) {
		super(context);
		this.context = context;
	}

	public UpgradePushItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		appCardView = (AppCardViewNew) this.findViewById(IdRes.upgrade_push_app_card);
		titleView = (TextView) this.findViewById(IdRes.upgrade_push_title);
		actionButton = (Button) findViewById(IdRes.upgrade_push_button);
	}

	/**
	 * The percent travels in msg.what and the app id in msg.obj, so the handler can ignore
	 * messages for other apps.
	 */
	@Override
	public void onProgress(int appid, int error, int precent) {
		if (appid == appInfo.getId()) {
			appInfo.setTempprogressdata(precent);
			Message msg = new Message();
			msg.what = precent;
			msg.obj = appid;
			UiInstance.getInstance().dispatchMessage(msg, messageHandler);
		}
	}

	/**
	 * For signature type 4 the stored progress is scaled by the patch's share of the size and
	 * added to that base; other types show the stored progress unchanged.
	 */
	final void refreshButtonText() {
		actionButton.setTextColor(context.getResources().getColorStateList(
				ColorRes.upgrade_button_text_color));
		if (appInfo.getSignatureType() == 4) {
			// patch download: the unchanged part counts as already done
			int progress = (int) ((int) ((appInfo.getSize() - appInfo
					.getPatchSize2()) / appInfo.getSize() * 100.0) + appInfo
					.getTempprogressdata()
					* (appInfo.getPatchSize2() / appInfo.getSize()));
			actionButton.setText(progress + "%");
		} else
			actionButton.setText(appInfo.getTempprogressdata() + "%");
	}

	private MessageHandler messageHandler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null
					&& (Integer) msg.obj == appInfo.getId()) {
				refreshButtonText();
				// With root the button shows the root-install text and the app is marked type 8;
				// otherwise it gets the install background and white text. Either way the row
				// unregisters from BannerDownloadManager, so no further progress reaches it.
				if (msg.what == 100) {
					if (AppConfig.isGetRoot()) {
						actionButton.setText(StringRes.upgrade_root_install_text);
						actionButton.setBackgroundDrawable(null);
						appInfo.setDownLoadType(8);
						actionButton.setTextColor(context.getResources()
								.getColorStateList(ColorRes.upgrade_button_text_color));
					} else {
						actionButton.setBackgroundResource(DrawableRes.upgrade_install_button_bg);
						actionButton.setTextColor(Color.WHITE);
						actionButton.setText(context.getResources().getString(
								StringRes.upgrade_install_text));
					}
					BannerDownloadManager.getInstance().unregisterListener(
							appInfo.getId(), UpgradePushItemView.this);
				}
			}
		}
	};

}
