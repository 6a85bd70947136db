/*
 * Decides whether to recommend one configured app in a dialog, fetches that app's details, and
 * shows the dialog with an optional icon card. show() applies the cloud config and runs the
 * inherited shouldShow() and the local checks in shouldShow2(). It then inflates the layout into
 * cardView and submits a detail request with this object as the callback. onResult fills
 * recommendedApp, binds the icon, records show times and shows the dialog. The dialog's install
 * choice goes through installRecommended() to the RecommendAction built in initAction().
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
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
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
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
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadRecommend extends PromoManager implements ResultCallback {
	/**
	 * Set only from a successful detail response. Until then installRecommended does nothing.
	 */
	private AppInfo recommendedApp = null;
	private AppInfo sourceApp = null;
	private View cardView = null;
	/**
	 * Read only by shouldShow2, which skips the recommendation when this list contains the
	 * recommended package.
	 */
	private ArrayList<AppInfo> appList = null;
	/**
	 * Template that onResult replaces with the text formatted with the app name. The result is
	 * then used as the toast after install is chosen.
	 */
	String downloadingMessage = "正在下载“%s”";
	private final int defaultCode = 2;
	private final int firstCode = 1;
	private final int secondCode = 1;
	private final int thirdCode = 2;
	private final int fourthCode = 3;
	
	/**
	 * Created in every constructor. Its install starts a simple download of the given app.
	 */
	private RecommendAction action = null;

	/**
	 * The three constructors differ only in the context they keep: none, the source app, or the
	 * app list.
	 */
	public DownloadRecommend() {
		super("sjzs_download_recommend");
		initAction();
	}

	public DownloadRecommend(AppInfo app) {
		super("sjzs_download_recommend");
		this.sourceApp = app;
		initAction();
	}

	public DownloadRecommend(ArrayList<AppInfo> appList) {
		super("sjzs_download_recommend");
		this.appList = appList;
		initAction();
	}

	private void initAction() {

		action = new RecommendAction() {

			@Override
			public void install(AppInfo app) {
				DownloadManager.getInstance().startAppDownloadSimple(app);
			}

		};
	}

	/**
	 * buildView can return without inflating when there is no live top activity. The request is
	 * still sent, but onResult then shows nothing because cardView stays null.
	 */
	public void show() {
		applyCloudConfig();

		if (shouldShow() && shouldShow2()) {
			buildView();
			requestDetail();
		}
	}

	/**
	 * The response comes back to onResult, which handles only request id 67, the same value passed
	 * here.
	 */
	private void requestDetail() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("id", getApkId());
		AppManager.getInstance().submitRequest(
				RequestFactory.create(286, 67, request), this);
	}

	private boolean shouldShow2() {
		boolean ret = false;
		// A single pass. Any failed check breaks out with ret still false, and only reaching the
		// end sets it true. For example, if the package is installed, the download and list checks
		// are never reached.
		while (true) {
			// 空间检查.
			if (!DeviceStateUtils.isStorageEnough(1))
				break;

			// A stored time of 0 means never shown, so the interval check is skipped.
			long time = PrefsStore.getInstance().getLastShowTime(0);
			// 次数检查.
			if (time != 0 && !DeviceStateUtils.isSpaceAbove(time, 0)) {
				break;
			}

			Activity ac = UiInstance.getInstance().getTopActivity();
			String pkgName = getApkPkgName();
			// 安装直接忽略.
			if (DeviceStateUtils.isAppInstalled(ac, pkgName))
				break;
			// 下载中直接忽略.
			if (DeviceStateUtils.isDownloading(pkgName))
				break;

			// 已下载应用列表直接忽略.
			if (appList != null && appList.size() > 0
					&& DeviceStateUtils.isPackageInList(appList, pkgName))
				break;

			// Skips recommending the same package as the app that triggered this.
			if (sourceApp != null
					&& DeviceStateUtils.isSamePackage(sourceApp, pkgName)) {
				break;
			}

			ret = true;
			break;
		}

		return ret;
	}

	@Override
	public void onStateChange(int lastState, int state, int error, long finish,
			long total) {

	}

	@Override
	public void onResult(int flag, int requestId, Response result) {
		if (requestId == 67) {
			if (result != null && result.getData() != null
					&& result.getCode() == ResponseCode.Succeed) {
				// Assumes the response data is an AppInfo.
				recommendedApp = (AppInfo) result.getData();
				if (recommendedApp != null) {
					// The configured apk id replaces the response id, so the card id, image
					// callback and show record all use one id.
					recommendedApp.setId((int) (getApkId()));
					downloadingMessage = String.format(downloadingMessage,
							recommendedApp.getName());
					ReportData data = new ReportData();
					data.setArea(302);
					data.setContent1("n");
					data.setContent2("n");
					data.setApppage("n");
					data.setSite(0);
					recommendedApp.setReportData(data);
					final String thumbUrl = BitmapUtils.buildThumbnailUrl(
							recommendedApp.getLogoUrl(),
							recommendedApp.getLogoThUrls());

					boolean shouldShowIcon = isShowIcon();

					// The card is bound only when the config shows the icon; otherwise buildView
					// has already hidden it.
					if (cardView != null && shouldShowIcon) {
						AppCardViewNew card = (AppCardViewNew) cardView
								.findViewById(IdRes.card);
						bindCard(card, thumbUrl, recommendedApp, true);
					}

					final Activity activity = UiInstance.getInstance()
							.getTopActivity();
					if (cardView != null && activity != null
							&& !activity.isFinishing()) {
						// 保存展示记录.
						PrefsStore.getInstance().setLastShowTime(
								System.currentTimeMillis());
						PrefsStore.getInstance().setShowTime(getApkId(),
								System.currentTimeMillis());

						// Report codes in the third argument: 1 when the dialog is shown, 2 when
						// install is chosen, 3 for any other dismissal.
						if (DialogHelper.showEmptyViewOther(activity,
								cardView, new DialogDismissListener() {

									@Override
									public void onDialogDismiss(
											DialogInterface dialog, int which) {
										// Only which == 1 counts as install. Any other value is
										// reported as a decline.
										if (which == 1) {
											installRecommended();
											StatReporter
													.reportRecommendAction(
															1,
															isShowIcon() ? 1
																	: 0,
															2, 2, getVersion());
											Toast.makeText(activity,
													downloadingMessage,
													Toast.LENGTH_SHORT).show();
										} else {
											StatReporter
													.reportRecommendAction(
															1,
															isShowIcon() ? 1
																	: 0,
															3, 2, getVersion());
										}
									}
								})) {
							StatReporter.reportRecommendAction(1,
									isShowIcon() ? 1 : 0, 1, 2, getVersion());
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the card id first so the callback's id comparison matches. An image already cached is
	 * applied at once; otherwise the default icon shows until the callback delivers one.
	 */
	private void bindCard(AppCardViewNew card, String thumbUrl,
			AppInfo app, boolean isThumb) {
		card.setCardId(app.getId());

		AppCardImageCallback imageCallback = new AppCardImageCallback(card,
				app, 286);
		CachedBitmap cb = ImageLoader.getInstance().loadImageByNumber(
				286, thumbUrl,
				app.getId(), 1, imageCallback, isThumb);
		if (cb != null) {
			card.applyImage(app.getId(), cb,
					286);
		} else {
			card.setImageResource(DrawableRes.default_icon);
		}
	}

	/**
	 * An empty configured message or button text falls back to string resources. Only the resource
	 * message is parsed as HTML.
	 */
	private void buildView() {
		Activity a = UiInstance.getInstance().getTopActivity();
		if (a == null || a.isFinishing())
			return;

		cardView = View.inflate(a, LayoutRes.recommend_layout, null);

		if (!isShowIcon()) {
			AppCardViewNew card = (AppCardViewNew) cardView
					.findViewById(IdRes.card);
			card.setVisibility(View.GONE);
		}

		String showText = getShowText();
		if (!showText.isEmpty()) {
			TextView textView = (TextView) cardView.findViewById(IdRes.msg);
			textView.setText(showText);
		} else {
			TextView textView = (TextView) cardView.findViewById(IdRes.msg);
			textView.setText(Html.fromHtml(a
					.getString(StringRes.recommend_msg)));
		}

		String btnText = getBtnText();
		if (!btnText.isEmpty()) {
			Button btn = (Button) cardView.findViewById(IdRes.cancel);
			btn.setText(btnText);
		} else {
			Button btn = (Button) cardView.findViewById(IdRes.cancel);
			btn.setText(a.getString(StringRes.recommend_install));
		}
	}

	public void installRecommended() {
		if (recommendedApp != null) {
			action.install(recommendedApp);
		}
	}

}
