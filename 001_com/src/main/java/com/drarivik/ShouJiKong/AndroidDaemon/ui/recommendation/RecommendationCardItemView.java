/*
 * Shows one app or category entry as a list card: icon, name, rank or mark, size or description,
 * rating, and a single action button whose look follows the app's download type. bind (or
 * bindWithPosition) stores the AppInfo, loads the icon, sets the mark and button state, and
 * registers with BannerDownloadManager when DownloadManager holds a running download for that id.
 * Progress callbacks arrive through onProgress, are posted as messages to messageHandler, and
 * redraw status, progress text and the bar. The view must be inflated from XML, since its children
 * are looked up only in onFinishInflate. release, also run on detach, unregisters the listener and
 * frees the button helper.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.CategoryNames;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.RatingBarView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadTextView;

public class RecommendationCardItemView extends LinearLayout implements
		DownloadProgressListener {
	private AppCardViewNew cardView;
	private TextView nameView;
	private TextView infoView;
	private View separatorView;
	private ProgressButton downloadButton;
	private DownloadButtonHolder actionHelper;
	public Button actionButton;
	private RatingBarView ratingBar;
	private TextView descView;
	private RelativeLayout container;
	private MyAppendViewNew appendView = null;
	private TextView rankView;
	private ImageView markIcon;
	DownloadProgressView progressView;
	/**
	 * Base percent for patch downloads (signature type 4), set in refreshButtonState and added to
	 * by refreshProgress.
	 */
	private int progressValue = 0;
	AppInfo appInfo;
	Context context;
	/**
	 * Passed to ImageLoader, the image callback and cardView.applyImage when the icon loads.
	 */
	private int sourceId = -1;
	/**
	 * Compared with 3201 and 2201 to choose between the separate rank and mark views and the
	 * inline forms.
	 */
	private int cardType = -1;
	/**
	 * Zero-based list position; -1 means none was given, so no rank or numbered name is drawn.
	 */
	private int position = -1;
	/**
	 * Checked together with position before any rank or number is shown.
	 */
	private boolean showIndex = true;

	private TextView statusView;
	private DownloadTextView progressText;
	private View detailView;
	private String loadingText;
	public Boolean selected = false;

	/**
	 * Receives the messages posted by onProgress: msg.what carries the percent and msg.obj the app
	 * id.
	 */
	private final MessageHandler messageHandler = new MessageHandler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops messages for any other id, so a card that has been rebound to another app
			// ignores updates still queued for the old one.
			if (msg == null || msg.obj == null
					|| ((Integer) msg.obj).intValue() != appInfo.getId()) {
				return;
			}

			refreshStatusText();
			refreshProgressText();

			// Patch downloads add the new percent to the base in progressValue; others scale the
			// raw percent by 10 to fit the bar's limit of 1000.
			if (appInfo.getSignatureType() == 4) {
				refreshProgress();
			} else {
				progressView.setTargetProgress(appInfo
						.getTempprogressdata() * 10);
			}

			// At 100 the card leaves the progress layout and shows an install button; with
			// AppConfig.isGetRoot() it shows a gray, unclickable installing label and sets
			// download type 8, so a later refreshButtonState keeps that look.
			if (msg.what == 100) {
				showDescriptionOnly(false);
				if (AppConfig.isGetRoot()) {
					actionButton.setTextColor(context.getResources()
							.getColorStateList(com.drarivik.ShouJiKong.AndroidDaemon.ColorRes.btn_text_gray));
					actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_installing);
					actionButton
							.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_gray_bg);
					actionButton.setClickable(false);
					appInfo.setDownLoadType(8);
					showDescriptionOnly(false);
				} else {
					actionButton
							.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setText(context.getResources().getString(
							com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_install));
				}

				// Once complete, the card stops listening for this id, so further progress calls
				// no longer reach it.
				BannerDownloadManager.getInstance().unregisterListener(
						appInfo.getId(), RecommendationCardItemView.this);
			}
		}

	};

	/**
	 * Only stores the context; children are found later in onFinishInflate, so bind must not run
	 * before inflation finishes.
	 */
	public RecommendationCardItemView(Context context) {
		super(context);
		this.context = context;

	}

	public RecommendationCardItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public RecommendationCardItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Looks up every child view by id and sets up the progress widgets; any id absent from the
	 * layout leaves a null field that bind will later dereference.
	 */
	private void initViews() {
		cardView = (AppCardViewNew) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.app_card);
		nameView = (TextView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.app_name);

		infoView = (TextView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.app_info);
		separatorView = findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.separator);

		downloadButton = (ProgressButton) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.progress_button);
		// Wraps the progress button; release sets this to null and bind creates a new one.
		actionHelper = new DownloadButtonHolder(context, downloadButton);
		actionButton = (Button) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.action_button);

		container = (RelativeLayout) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.item_container);
		descView = (TextView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.app_desc);
		rankView = (TextView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.rank_text);
		markIcon = (ImageView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.mark_icon);

		statusView = (TextView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.status_text);
		progressText = (DownloadTextView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.progress_text);
		detailView = findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.detail_layout);
		progressView = (DownloadProgressView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.download_progress);
		loadingText = context.getResources().getString(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_downloading);
		// Progress text is printed as current/total megabytes with two decimals, e.g.
		// "3.25M/12.50M".
		progressText.setFormat("%.2fM/%.2fM");
		// The bar works in tenths of a percent, which is why percents are multiplied by 10 before
		// use.
		progressView.setLimit(1000);
		progressView.setHeld(true);

		ratingBar = (RatingBarView) findViewById(com.drarivik.ShouJiKong.AndroidDaemon.IdRes.rating_bar);

	}

	/**
	 * Order matters: the old listener is removed first so a recycled view stops getting the
	 * previous app's progress; appInfo is set before the refresh calls that read it; and
	 * refreshButtonState may rewrite the download type (7 to 2, or 11 for categories) before
	 * actionHelper.bindApp sees the app.
	 */
	public void bind(AppInfo appInfo, boolean loadIcon) {
		if (this.appInfo != null) {
			BannerDownloadManager.getInstance().unregisterListener(
					this.appInfo.getId(), this);
		}
		if (actionHelper == null) {
			actionHelper = new DownloadButtonHolder(context, downloadButton);
		}
		setAppInfo(appInfo);
		loadCardData(cardView, BitmapUtils.buildThumbnailUrlByWidth(
				appInfo.getLogoUrl(), appInfo.getLogoThUrls()), appInfo,
				loadIcon);
		refreshMark();
		refreshButtonState();
		registerBanner();
		refreshDescription(loadIcon);
		actionHelper.bindApp(appInfo);
		actionHelper.refresh();
	}

	private void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * Categories show their own description text; apps show size and category name instead; both
	 * get the rating bar set from getRatio.
	 */
	private void refreshDescription(boolean isImgShow) {
		if (appInfo instanceof CategoryBean) {
			CategoryBean category = (CategoryBean) appInfo;
			descView.setText(category.getDescription());
			category.getTitle();
		} else {
			refreshSizeText();
			appInfo.getDescription();
		}
		ratingBar.setRating((float) appInfo.getRatio());
	}

	/**
	 * Builds text such as "12.5M/Tools", or just "12.5M" when CategoryNames returns an empty name
	 * for the sub-catalog.
	 */
	private void refreshSizeText() {
		StringBuffer str = new StringBuffer();
		str.append(appInfo.getSize()).append("M");
		String cat = CategoryNames.getCategoryName(appInfo.getSubCatalog());
		if (TextUtils.isEmpty(cat)) {
			str.append("");
		} else {
			str.append("/").append(cat);
		}
		descView.setText(str.toString());
	}

	/**
	 * position is stored before bind because refreshButtonState reads it to draw the rank or
	 * number.
	 */
	public void bindWithPosition(AppInfo app,
			Boolean loadIcon, int position) {
		this.position = position;
		bind(app, loadIcon);
	}

	public View getDownloadButton() {
		return this.downloadButton;
	}

	public AppCardViewNew getCardView() {
		return cardView;
	}

	/**
	 * Sets the progress bar first, then styles the button for each download type, then writes the
	 * name and rank; the category and package checks come last so they override the button state
	 * chosen above.
	 */
	private void refreshButtonState() {
		// 更新进度条
		if (appInfo.getDownLoadType() != 2 && appInfo.getDownLoadType() != -2) {

			// Patch downloads start from the share already present: with size 20.0 and patch size
			// 5.0 the base is (20 - 5) / 20 * 100 = 75, and the bar is set to 75 before
			// refreshProgress adds the downloaded part.
			if (appInfo.getSignatureType() == 4) {
				progressValue = (int) ((appInfo.getSize() - appInfo
						.getPatchSize2())
						/ appInfo.getSize() * 100.0);
				progressView.setProgress(progressValue);
				refreshProgress();

			} else {
				// Full downloads reset the bar to zero and then set the target from the stored
				// percent, e.g. 40 becomes 400 of 1000.
				progressValue = 0;
				progressView.setProgress(0);
				setProgressValue(appInfo.getTempprogressdata());
				updateProgressDrawable();
			}

			refreshProgressText();
		}

		if (appInfo.getDownLoadType() == -2) {
			actionButton.setTextColor(Color.WHITE);
			if (appInfo.isUpgradeListbean()) {
				if (appInfo.getSignatureType() == 1
						|| appInfo.getSignatureType() == 2) {
					actionButton
							.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_signature_bg);
				} else {
					actionButton
							.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
				}
				actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_upgrade);
			} else {
				actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_download);
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
			}
			showDescriptionOnly(false);

		} else if (appInfo.getDownLoadType() == 0) {
			if (appInfo.getSignatureType() == 1
					|| appInfo.getSignatureType() == 2) {
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_signature_bg);
			} else {
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
			}
			actionButton.setTextColor(Color.WHITE);
			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_downloading);
			actionButton.setClickable(true);
			showDescriptionOnly(true);
			refreshStatusText();
			refreshProgressText();
		} else if (appInfo.getDownLoadType() == 1
				|| appInfo.getDownLoadType() == -3) {
			if (appInfo.getSignatureType() == 1
					|| appInfo.getSignatureType() == 2) {
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_paused_signature_bg);
			} else {
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_paused_bg);
			}
			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_paused);
			actionButton.setTextColor(Color.WHITE);
			actionButton.setClickable(true);
			showDescriptionOnly(true);
			refreshStatusText();
			refreshProgressText();
		} else if (appInfo.getDownLoadType() == -1) {
			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_failed);
			actionButton.setTextColor(context.getResources().getColorStateList(
					com.drarivik.ShouJiKong.AndroidDaemon.ColorRes.btn_text_gray));
			actionButton
					.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_gray_bg);
			actionButton.setClickable(false);
			showDescriptionOnly(true);
			refreshStatusText();
			refreshProgressText();
		} else if (appInfo.getDownLoadType() == 3) {
			actionButton
					.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_gray_bg);

			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_installed);
			actionButton.setTextColor(context.getResources().getColorStateList(
					com.drarivik.ShouJiKong.AndroidDaemon.ColorRes.btn_text_gray));
			actionButton.setClickable(true);
			showDescriptionOnly(false);
		} else if (appInfo.getDownLoadType() == 2) {

			actionButton
					.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);

			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_install);
			actionButton.setTextColor(Color.WHITE);
			actionButton.setClickable(true);
			showDescriptionOnly(false);

		} else if (appInfo.getDownLoadType() == 8) {
			actionButton.setTextColor(context.getResources().getColorStateList(
					com.drarivik.ShouJiKong.AndroidDaemon.ColorRes.btn_text_gray));
			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_installing);
			actionButton
					.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_gray_bg);
			actionButton.setClickable(false);
			showDescriptionOnly(false);
		} else if (appInfo.getDownLoadType() == 7) {
			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_install);
			actionButton
					.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
			actionButton.setTextColor(Color.WHITE);
			actionButton.setClickable(false);
			// Type 7 is shown as an unclickable install button and then rewritten to 2, so the
			// next refresh takes the install branch with a clickable button.
			appInfo.setDownLoadType(2);
			showDescriptionOnly(false);

		}

		// 更新名称和排名
		String name = appInfo.getName();
		nameView.setText(name);

		// Cards of type 3201 or 2201 show the rank in rankView: position 0 gives "4", positions
		// above 995 give "...", and positions above 6 lose the rank background. Other cards prefix
		// the name instead, so position 0 gives "1.Name".
		if (-1 != position && showIndex) {
			if (3201 == cardType || 2201 == cardType) { // 这两类卡片单独显示排名
				// 排名
				String rank = position > 995 ? "..." : (position + 4) + "";
				rankView.setText(rank);
				rankView.setVisibility(View.VISIBLE);
				if (position > 6) {
					rankView.setBackgroundDrawable(null);
				} else {
					rankView.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.rank_bg);
				}
			} else {
				StringBuffer strbuffer = new StringBuffer();
				strbuffer.append(position + 1).append(".").append(name);
				nameView.setText(strbuffer.toString());
			}
		}

		// Category entries always get the category label and download type 11, whatever branch ran
		// above.
		if (appInfo instanceof CategoryBean) {
			cardView.setDrawDisabled(false);
			actionButton
					.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
			actionButton.setTextColor(Color.WHITE);
			actionButton.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.action_category);
			appInfo.setDownLoadType(11);
		}

		// The entry whose package name equals this fixed string keeps its colored background but
		// has its button disabled; every other entry re-enables it, which undoes that state when a
		// view is recycled.
		if (StringUtil.isEqual(appInfo.getPkname(),
				"com.drarivik.ShouJiKongService")) {
			actionButton.setEnabled(false);
			actionButton.setTextColor(Color.WHITE);

			if (appInfo.getSignatureType() == 1
					|| appInfo.getSignatureType() == 2) {
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_signature_bg);
			} else {
				actionButton
						.setBackgroundResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.btn_default_bg);
			}

		} else {
			actionButton.setEnabled(true);

		}

	}

	/**
	 * Download type 8 fills the bar to 1000; type 1 uses the paused drawable; every other type
	 * uses the normal drawable.
	 */
	private void updateProgressDrawable() {
		if (appInfo.getDownLoadType() == 8) {
			progressView.setTargetProgress(1000);

		} else if (appInfo.getDownLoadType() == 1) {
			progressView.setProgressDrawable(context.getResources().getDrawable(
					com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.progress_paused));
		} else {
			progressView.setProgressDrawable(context.getResources().getDrawable(
					com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.progress_normal));
		}
	}

	/**
	 * The mark is stored as a string and parsed as an int; a blank mark gives -1, and a
	 * non-numeric one makes Integer.parseInt throw NumberFormatException.
	 */
	public void refreshMark() {
		if (appInfo != null) {
			if (!StringUtil.isBlank(appInfo.getmAppMark())) {
				applyMark(Integer.parseInt(appInfo.getmAppMark()));
			} else {
				applyMark(-1);
			}
		}
	}

	/**
	 * Cards of type 3201 or 2201 show the mark as a separate icon, hidden when
	 * UiUtil.getCatalogResId returns -1; other cards pass the index to the card view.
	 */
	private void applyMark(int index) {
		if (3201 == cardType || 2201 == cardType) { // 这两类卡片用单独的图标显示角标
			int markResId = UiUtil.getCatalogResId(index);
			if (markResId != -1) {
				markIcon.setImageResource(markResId);
				markIcon.setVisibility(View.VISIBLE);
			} else {
				markIcon.setVisibility(View.GONE);
			}

		} else {
			cardView.setPendingIndex(index);
		}
	}

	/**
	 * With image display disabled on a mobile network, the card shows the no-image icon and clears
	 * the mark index. Otherwise icons load only when getSortOrder() is 0; for any other value the
	 * card view is left as it was.
	 */
	private void loadCardData(AppCardViewNew cardView, String iconUrl,
			AppInfo appInfo, boolean needLoadIcon) {

		// 流量模式下，不显示图片
		if (!AppConfig.isImgDisplayEnabled()
				&& NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {

			cardView.setPendingIndex(-1);
			cardView.setImageResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.icon_no_image);

		} else if (appInfo.getSortOrder() == 0) {
			cardView.setCardId(appInfo.getId());
			// Without icon loading the card id is still set, and the default icon is shown in
			// place of a request.
			if (!needLoadIcon) {
				cardView.setImageResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.icon_default);
				return;
			}

			CardImageCallback2 callback = new CardImageCallback2(this,
					cardView, appInfo, sourceId);

			// A cached bitmap is applied at once; if none is returned, the default icon stays
			// until the callback runs.
			CachedBitmap cached = ImageLoader.getInstance().loadImageByNumber(sourceId, iconUrl,
					appInfo.getId(), 15, callback, needLoadIcon);

			if (null != cached) {
				cardView.applyImage(appInfo.getId(), cached, sourceId);
			} else {
				cardView.setImageResource(com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes.icon_default);
			}
		}
	}

	/**
	 * Registers only when DownloadManager has a running download for this id, so idle cards get no
	 * progress calls.
	 */
	private void registerBanner() {
		if (DownloadManager.getInstance()
				.findDownloadingApp(appInfo.getId()) != null) {
			BannerDownloadManager.getInstance().registerListener(
					appInfo.getId(), this);
		}

	}

	/**
	 * Stores the percent on appInfo before posting, so the handler and the refresh methods read
	 * the new value; calls for other ids are ignored.
	 */
	@Override
	public void onProgress(int appId, int appVersion, int per) {
		if (appId == appInfo.getId()) {
			appInfo.setTempprogressdata(per);
			Message msg = new Message();
			msg.what = per;
			msg.obj = appId;
			UiInstance.getInstance().postMessage(msg, messageHandler);
		}
	}

	/**
	 * Adds the downloaded part of the patch to the base: with base 75, percent 40 and patch share
	 * 5 / 20, the result is 75 + 40 * 0.25 = 85, set as 850 of 1000.
	 */
	final void refreshProgress() {
		int progress = (int) (progressValue + appInfo.getTempprogressdata()
				* (appInfo.getPatchSize2() / appInfo.getSize()));
		setProgressValue(progress);
		updateProgressDrawable();
	}

	/**
	 * Converts a percent from 0 to 100 into the bar's range of 0 to 1000.
	 */
	private void setProgressValue(int progress) {
		progressView.setTargetProgress(progress * 10);
	}

	/**
	 * Download types 0, -1 and 1 show speed, failed or paused text; any other type hides the
	 * status with INVISIBLE, so its space stays in the layout.
	 */
	final void refreshStatusText() {
		if (appInfo.getDownLoadType() == 0) {
			statusView.setText(DownloadManager.getInstance().getDownloadSpeed(
					appInfo.getId()));
			statusView.setVisibility(View.VISIBLE);
		} else if (appInfo.getDownLoadType() == -1) {
			statusView.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.status_failed);
			statusView.setVisibility(View.VISIBLE);
		} else if (appInfo.getDownLoadType() == 1) {
			statusView.setText(com.drarivik.ShouJiKong.AndroidDaemon.StringRes.status_paused);
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Paused downloads (type 1) show a percent; other types show current and total sizes in the
	 * format set in initViews. For patches the paused percent uses the same sum as
	 * refreshProgress, rounded to two decimals: 75 + 40 * 0.25 gives "85.0%".
	 */
	final void refreshProgressText() {
		progressText.setVisibility(View.VISIBLE);
		if (appInfo.getSignatureType() == 4) {
			if (appInfo.getDownLoadType() == 1) {
				double total = (appInfo.getSize() - appInfo.getPatchSize2())
						/ appInfo.getSize() * 100.0
						+ appInfo.getTempprogressdata()
						* (appInfo.getPatchSize2() / appInfo.getSize());
				double ds = Math.round(total * 100.0) / 100.0;// 保留两位小数
				progressText.showText(ds + "%");
			} else {
				progressText.setTarget((float) appInfo.getPatchCurSize(),
						(float) appInfo.getPatchSize2());
			}
		} else {
			if (appInfo.getDownLoadType() == 1) {
				progressText.showText(appInfo.getTempprogressdata() + "%");
			} else {
				progressText.setTarget((float) appInfo.getCurSize(), (float) appInfo.getSize());
			}
		}
	}

	/**
	 * true shows the detail row and the progress bar and hides the description; false does the
	 * reverse.
	 */
	private void showDescriptionOnly(boolean show) {
		detailView.setVisibility(show ? View.VISIBLE : View.GONE);
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		descView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Detaching from the window releases the listener and the helper; a later bind sets them up
	 * again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	/**
	 * Safe to call more than once: each step checks for null, and the helper field is cleared
	 * after its release.
	 */
	public void release() {
		if (appInfo != null) {
			BannerDownloadManager.getInstance().unregisterListener(
					appInfo.getId(), this);
		}
		if (actionHelper != null) {
			actionHelper.release();
			// actionHelper is created in onFinishInflate. After release, bind creates a new
			// helper when the view is bound again.
			actionHelper = null;
		}
	}
}
