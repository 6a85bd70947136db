/*
 * Shows a promotional dialog that recommends one app and starts that app's download when the user
 * agrees. load() applies the cloud config, runs the inherited and local display checks, inflates
 * the card view, then requests the app's details. onResult fills the card from the reply, stores
 * the show times and shows the dialog. cardView from inflateCard, and appInfo and titleFormat from
 * onResult, are shared with the dismiss listener and notifyInfoListener. The card must be inflated
 * before the reply arrives, or onResult shows nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DeviceStateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.promo.PromoManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.base.prefs.PrefsStore;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载卡片推广弹窗
 */
public class DownloadCardPanel extends PromoManager implements ResultCallback {
	/**
	 * Set from the reply. Until then notifyInfoListener does nothing.
	 */
	private AppInfo appInfo = null;
	/**
	 * Stays null when no live top activity exists at inflate time; onResult then skips binding and
	 * the dialog.
	 */
	private View cardView = null;
	private final int typeDefault = 318217;
	@SuppressWarnings("unused")
	private final int typeUpgrade = 1;
	private final int typeSmall = 2;
	private final int typeLarge = 1;
	private final int sceneId = 1;
	private final int statusPending = 2;
	private final int statusRunning = 3;
	private ArrayList<AppInfo> relatedApps = null;
	private RecommendHandler infoListener = null;
	/**
	 * Holds the raw pattern until onResult fills in the app name. It is the toast text on confirm.
	 */
	String titleFormat = "正在下载“%s”";
	private static final String TITLE_PATTERN = "正在下载“%s”";

	public DownloadCardPanel() {
		// infoListener is created in the constructor, so notifyInfoListener never finds it null.
		super("sjzs_download_maintab");
		initListener();
	}

	/**
	 * Download state changes are ignored by this panel.
	 */
	@Override
	public void onStateChange(int id, int oldState, int newState, long progress, long total) {
	}

	private void initListener() {
		infoListener = new RecommendHandler() {

			@Override
			public void handle(AppInfo app) {
				// Agreeing in the dialog ends here, starting the recommended app's download.
				DownloadManager.getInstance().startAppDownloadSimple(app);
			}
		};
	}

	/**
	 * Each check returns silently when it fails. inflateCard comes before requestAppInfo because
	 * onResult needs cardView.
	 */
	public void load() {
		applyCloudConfig();
		if (!shouldShow()) {
			return;
		}
		if (!shouldShowCard()) {
			return;
		}
		inflateCard();
		requestAppInfo();
	}

	private void requestAppInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Command 286 with request id 67; onResult ignores replies with any other request id.
		params.put("id", getApkId());
		AppManager.getInstance().submitRequest(RequestFactory.create(286, 67, params), this);
	}

	/**
	 * True only when the configured package is not installed and not downloading, and the device
	 * is on Wi-Fi. It must also never have been shown (last time 0) or pass isSpaceAbove against
	 * the last show time. Finally, neither relatedApps nor the current appInfo may match the
	 * package.
	 */
	private boolean shouldShowCard() {
		Activity activity = UiInstance.getInstance().getTopActivity();
		String pkg = getApkPkgName();
		boolean flag = false;
		if (!DeviceStateUtils.isAppInstalled(activity, pkg)
				&& !DeviceStateUtils.isDownloading(pkg)
				&& DeviceStateUtils.isWifiState(activity)) {
			long lastShowTime = PrefsStore.getInstance().getLastShowTime(0L);
			if (lastShowTime == 0  //从没显示过,则直接显示
					|| DeviceStateUtils.isSpaceAbove(lastShowTime, 0)) {
				if ((relatedApps == null || relatedApps.size() <= 0 || !DeviceStateUtils
						.isPackageInList(relatedApps, pkg))
						&& (appInfo == null || !DeviceStateUtils.isSamePackage(appInfo, pkg))) {
					flag = true;
				}
			}
		}
		return flag;
	}

	@Override
	public void onResult(int cmdId, int requestId, Response response) {
		// Drops replies whose response or data is null or whose code is not Succeed. The id is
		// overwritten with the configured id, and the title is formatted from the returned name.
		if (requestId == 67) {
			if (response != null) {
				if (response.getData() == null) {
					return;
				}
				Response.ResponseCode code = response.getCode();
				if (code == Response.ResponseCode.Succeed) {
					appInfo = (AppInfo) response.getData();
					if (appInfo == null) {
						return; // 必须要有AppInfo
					}
					appInfo.setId((int) getApkId());
					// update format titles
					titleFormat = String.format(TITLE_PATTERN, appInfo.getName());

					// extra fields
					ReportData reportData = new ReportData();
					reportData.setArea(301);
					reportData.setContent1("n");
					reportData.setContent2("n");
					reportData.setApppage("n");
					reportData.setSite(0);
					appInfo.setReportData(reportData);
					String url = BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(),
							appInfo.getLogoThUrls());
					// The icon is bound only when shown; inflateCard already hid it otherwise.
					boolean judge = isShowIcon();// 是否要显示icon
					if (cardView != null && judge) {
						AppCardViewNew view = (AppCardViewNew) cardView
								.findViewById(IdRes.dialog_app);
						bindCard(view, url, appInfo, true);
					}
					final Activity activity = UiInstance.getInstance()
							.getTopActivity();
					if (cardView != null && activity != null
							&& !activity.isFinishing()) {
						// 更新当前的显示时间。
						PrefsStore.getInstance().setLastShowTime(System.currentTimeMillis());
						PrefsStore.getInstance().setShowTime(getApkId(),System.currentTimeMillis());
						if (DialogHelper.showEmptyViewAlt(
								activity,
								cardView,
								new DialogDismissListener() {

									@Override
									public void onDialogDismiss(
											DialogInterface dialog,
											int confirm) {
										// Only confirm value 1 counts as agreement: it starts the
										// download, reports and toasts the title. Every other
										// value is reported as a cancel.
										if (confirm == 1) {
											notifyInfoListener();
											KInfocHelper.reportRecommendApk(2, 1, 2, 1, 1);
											Toast.makeText(activity,
													titleFormat, Toast.LENGTH_SHORT)
													.show();
										} else {
											// 取消
											KInfocHelper.reportRecommendApk(2, 1, 3, 1, 1);
										}

									}
								})) {
							// 展示成功
							KInfocHelper.reportRecommendApk(2, 1, 1, 1, 1);
						}
					}
				}
			}
		}
	}

	/**
	 * A cached bitmap is applied at once; otherwise the default icon is set. The callback is
	 * handed to the loader with the card id and cmdId 286.
	 */
	private void bindCard(AppCardViewNew view, final String url, AppInfo app,
			boolean isImmedia) {
		view.setCardId(app.getId());
		final int cmdId = 286;
		AppCardImageCallback callback = new AppCardImageCallback(view, app, cmdId);
		CachedBitmap bitmap = ImageLoader.getInstance().loadImageByNumber(cmdId, url,
				app.getId(), 1, callback, isImmedia);
		if (bitmap != null) {
			view.applyImage(app.getId(), bitmap, cmdId);
		} else {
			view.setImageResource(DrawableRes.default_app_icon);
		}
	}

	/**
	 * Empty cloud title or button text falls back to string resources. With no live activity,
	 * cardView is left as it was.
	 */
	private void inflateCard() {
		Activity activity = UiInstance.getInstance()
				.getTopActivity();
		if (activity != null && !activity.isFinishing()) {
			cardView = View.inflate(activity, LayoutRes.download_card_dialog, null);
			if (!isShowIcon()) {
				// 不显示图标
				AppCardViewNew icon = ((AppCardViewNew) cardView
						.findViewById(IdRes.dialog_app));
				icon.setVisibility(View.GONE);
			}
			String title = getShowText();
			if (!title.isEmpty()) { // 文字不为空时，使用该文字
				((TextView) cardView.findViewById(IdRes.dialog_title))
						.setText(title);
			} else {
				((TextView) cardView.findViewById(IdRes.dialog_title))
						.setText(activity.getString(StringRes.prompt_install_soft));
			}
			String btnText = getBtnText();
			if (!btnText.isEmpty()) {// 保证提示语不为空
				((Button) cardView.findViewById(IdRes.btn_agree))
						.setText(btnText);
			} else {
				((Button) cardView.findViewById(IdRes.btn_agree))
						.setText(activity.getString(StringRes.open));
			}
		}
	}

	/**
	 * Public entry point; it is a no-op until a successful reply has set appInfo.
	 */
	public void notifyInfoListener() {
		if (appInfo != null) {
			infoListener.handle(appInfo);
		}
	}
}
