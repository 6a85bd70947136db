/*
 * Renders one app card in a search recommendation list and keeps its action button, progress bar
 * and progress text in step with that app's download state. bind() fills the views from an
 * AppInfo, loads the card image and any extra icons, then calls updateButtonState and
 * updateDownloadListener, which attaches this view to the app's running download. Progress comes
 * in through onProgress, which stores the value on the item and posts a Message to
 * progressListener. That handler redraws the status, text and bar, and on completion switches the
 * button and unregisters the view. The item and position fields are shared by all of these:
 * setPosition must be called before bind, and every update method reads item, so they work only
 * after bind.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSummaryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.CategoryNames;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.RatingBarView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadTextView;

/**
 * Implements DownloadProgressListener so that a DownloadInfo found in updateDownloadListener can
 * report progress back through onProgress.
 */
public class SearchRecommendationCardItemView extends RelativeLayout implements DownloadProgressListener {
	Context context;

	private AppCardViewNew cardView; //  图片

	private TextView nameText; // 标题
	private TextView descriptionText; // 描述
	private TextView percentText;


	private RelativeLayout buttonPanel;
    private ProgressButton progressButton;
    DownloadProgressView progressBar;
    private TextView sizeText; // 大小TextView
    private View spacerView;
	private DownloadTextView downloadText;
	private View dividerView;
	private LinearLayout descriptionContainer;
	private TextView extraText;

	/**
	 * Public so callers can attach their own click handling; updateButtonState rewrites its text,
	 * background, colour, clickable and enabled state on every bind.
	 */
	public Button actionButton;
	 
	/**
	 * Base percent for the patch-download path, set in updateButtonState and read by
	 * updateProgressFromPatch. It stays 0 on the non-patch path.
	 */
	private int progressPercent = 0;

	private TextView statusText;
	private AppIconImageView secondaryIcon;
	private AppIconImageView tertiaryIcon;
	private AppIconImageView primaryIcon;
	private LinearLayout actionPanel;
	private RatingBarView ratingBar;

	private ImageView markImage;
	private ImageView cornerImage;
	private View detailPanel;

	private String buttonFormat;
	public Boolean forceRefresh = false;

	private DownloadButtonHolder progressButtonHelper;

	private DownloadInfo downloadTask = null;
	private RelativeLayout percentPanel;
	private MyAppendViewNew appendView = null;
	
	private final int defaultVisibility = View.GONE; // 默认不显示
	private int rankIndex = -1;
	private boolean showRank = true;
	private boolean hasDescription = false;

	/**
	 * List position passed to the image loader and every load callback; it is -1 until setPosition
	 * runs.
	 */
	private int position = -1;

    /**
     * Must be called before bind, because bind copies this value into the image requests it makes.
     */
    public void setPosition(int position) {
    	this.position = position;
	}

	public SearchRecommendationCardItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public SearchRecommendationCardItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private TextView detailLink;

	/**
	 * Inflates the card layout into this view and looks up every child view. Both constructors
	 * call it, so all view fields are non-null before bind is used.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.search_recommendation_card_item, this);
		cardView = (AppCardViewNew) findViewById(IdRes.card_view);
		nameText = (TextView) findViewById(IdRes.name_text);
		descriptionText = (TextView) findViewById(IdRes.description_text);

		percentText = (TextView) findViewById(IdRes.percent_text);
		percentPanel = (RelativeLayout) findViewById(IdRes.percent_panel);
		progressButton = (ProgressButton) findViewById(IdRes.progress_button);
		// Wraps progressButton; bind later hands it the item and refreshes it after the main
		// button state is set.
		progressButtonHelper = new DownloadButtonHolder(context, progressButton);
		actionButton = (Button) findViewById(IdRes.action_button);
		
		buttonPanel = (RelativeLayout) findViewById(IdRes.button_panel);

		sizeText = (TextView) findViewById(IdRes.size_text);
		spacerView = findViewById(IdRes.spacer_view);

		detailLink = (TextView) findViewById(IdRes.detail_link);
		detailLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the bound item back as the activity result under "downLoadItem" and
				// closes the screen. This needs the context to be an Activity, and item is null
				// until bind has run.
				Intent inIntent = new Intent();
				inIntent.putExtra("downLoadItem", item);
				((Activity) context).setResult(Activity.RESULT_OK, inIntent);
				((Activity) context).finish();
			}
		});

		markImage = (ImageView) findViewById(IdRes.mark_image);
		
		cornerImage=(ImageView)findViewById(IdRes.corner_image);
    	

		detailPanel = findViewById(IdRes.detail_panel);
		descriptionContainer = (LinearLayout) findViewById(IdRes.description_container);
		
		actionPanel = (LinearLayout) findViewById(IdRes.action_panel);
		primaryIcon = (AppIconImageView) findViewById(IdRes.primary_icon);
		secondaryIcon = (AppIconImageView) findViewById(IdRes.secondary_icon);
		tertiaryIcon = (AppIconImageView) findViewById(IdRes.tertiary_icon);

		extraText = (TextView) findViewById(IdRes.extra_text);
		statusText = (TextView) findViewById(IdRes.status_text);
		downloadText = (DownloadTextView) findViewById(IdRes.download_text);
		dividerView = findViewById(IdRes.divider_view);
		progressBar = (DownloadProgressView) findViewById(IdRes.progress_bar);
		buttonFormat = context.getResources().getString(StringRes.btn_not_started);

		// Two float slots, filled by setTarget with the current and total size in
		// updateProgressText.
		downloadText.setFormat("%.2fM/%.2fM");
		// The bar runs from 0 to 1000, so percent values are multiplied by 10 before they reach
		// it; for example, 45% becomes 450.
		progressBar.setLimit(1000);
		progressBar.setHeld(true);
		
		ratingBar=(RatingBarView)findViewById(IdRes.rating_bar);
	}

	/**
	 * Binds the item in a fixed order: icons and description first, then the card image, then
	 * button and progress state, then the download listener, the size line and the rating.
	 * forceRefresh is passed to every image request made here.
	 */
	public void bind(AppInfo item, Boolean forceRefresh) {
		this.item = item;
		String description = null;

		// Summary beans take their description from getName2 and may show up to three icons. Every
		// other item uses getDescription and always hides the action panel.
		if (this.item instanceof AppSummaryBean) {
			AppSummaryBean summaryBean = (AppSummaryBean) this.item;
			description = summaryBean.getName2();
			percentPanel.setVisibility(View.GONE);

			// Only a score of exactly 1 shows the action panel and its icons; any other score
			// hides the panel.
			if (summaryBean.getScore() == 1) {
				actionPanel.setVisibility(View.VISIBLE);
				detailPanel.setVisibility(View.VISIBLE);
				// The percent badge appears only when image display is on and the level is
				// positive; a level of 85 is shown as "85%".
				if ((AppConfig.isImgDisplayEnabled()) && summaryBean.getLevel() > 0) {
					String level = summaryBean.getLevel() + "%";
					percentPanel.setVisibility(View.VISIBLE);
					percentText.setText(level);
				}

				// With images turned off and a mobile connection, no request is made and a
				// placeholder is shown. The same test guards each of the three icons and the card
				// image.
				if (!AppConfig.isImgDisplayEnabled() && NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
					primaryIcon.setImageResource(DrawableRes.icon_no_image);
				} else {
					final int position = this.position;
					// The id is recorded on the icon before loading starts. A bitmap the loader
					// already holds is applied at once; a null result falls back to the default
					// drawable.
					primaryIcon.setExpectedId(summaryBean.getId());
					AppIconLoadCallback iconLoadCallback = new AppIconLoadCallback(this, primaryIcon, this.item, position);
					CachedBitmap cached = ImageLoader.getInstance().loadImageByNumber(position, summaryBean.getIconUrl(), summaryBean.getId(), 0, iconLoadCallback, forceRefresh);
					if (cached != null) {
						primaryIcon.applyImage(summaryBean.getId(), cached, position);
					} else {
						primaryIcon.setImageResource(DrawableRes.icon_default);
					}
				}

				// The summary string is used as the second icon's image URL, and a blank value
				// hides that icon.
				if (StringUtil.isBlank(summaryBean.getSummary())) {
					secondaryIcon.setVisibility(View.GONE);
				} else {
					secondaryIcon.setVisibility(View.VISIBLE);
					if ((false == AppConfig.isImgDisplayEnabled())
							&& NetworkUtils
									.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
						secondaryIcon.setImageResource(DrawableRes.icon_no_image);
					} else {
						final int position = this.position;
						int row = summaryBean.getId();
						// Each icon of one app is requested under a different number: for id 37,
						// the primary, secondary and tertiary icons use 37, 371 and 372.
						final int number = row * 10 + 1;

						secondaryIcon.setExpectedId(summaryBean.getId());
						AppIconLoadCallback iconLoadCallback = new AppIconLoadCallback(
								this, secondaryIcon, this.item, position);
						CachedBitmap icon = ImageLoader.getInstance()
								.loadImageByNumber(position,
										summaryBean.getSummary(), number, 0,
										iconLoadCallback, forceRefresh);
						if (icon != null) {
							secondaryIcon.applyImage(summaryBean.getId(), icon,
									position);
						} else {
							secondaryIcon.setImageResource(DrawableRes.icon_default);
						}
					}
				}

				// The tertiary icon uses getDescription2 as its URL in the same way, with offset 2
				// instead of 1.
				if (StringUtil.isBlank(summaryBean.getDescription2())) {
					tertiaryIcon.setVisibility(View.GONE);
				} else {
					tertiaryIcon.setVisibility(View.VISIBLE);
					if ((AppConfig.isImgDisplayEnabled() == false)
							&& NetworkUtils
									.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
						tertiaryIcon.setImageResource(DrawableRes.icon_no_image);
					} else {
						final int position = this.position;
						int row = summaryBean.getId();
						final int number = row * 10 + 2;
						
						tertiaryIcon.setExpectedId(summaryBean.getId());
						AppIconLoadCallback iconLoadCallback = new AppIconLoadCallback(this, tertiaryIcon, this.item, position);
						CachedBitmap icon = ImageLoader.getInstance().loadImageByNumber(position, summaryBean.getDescription2(), number, 0,	iconLoadCallback, forceRefresh);
						if (icon != null) {
							tertiaryIcon.applyImage(summaryBean.getId(), icon, position);
						} else {
							tertiaryIcon.setImageResource(DrawableRes.icon_default);
						}
					}
				}

			} else {
				actionPanel.setVisibility(View.GONE);
			}
			markImage.setVisibility(View.GONE);
			onBindComplete();
		} else {
			actionPanel.setVisibility(GONE);
			description = this.item.getDescription();
		}

		// A blank description hides the whole description container; a non-blank one also forces
		// the detail panel to be visible.
		if (StringUtil.isBlank(description)) {
			hasDescription = false;
			descriptionContainer.setVisibility(View.GONE);
		} else {
			descriptionText.setText(description);
			descriptionContainer.setVisibility(View.VISIBLE);
			detailPanel.setVisibility(View.VISIBLE);
			hasDescription = true;
		}

		boolean hasValidThumbUrls = false;
		String urls = this.item.getLogoThUrls();
		String[] thumbUrl = null;
		// The thumbnail form is chosen only when the thumb URL string splits on ";" into exactly
		// three parts. "a;b;c" qualifies, while "a;b" or a null string does not.
		if (null != urls && (null != (thumbUrl = urls.split(";"))) &&  thumbUrl.length == 3) {
			hasValidThumbUrls = true;
		}

		// The URL is built from both the logo URL and the thumb URL string. hasValidThumbUrls only
		// selects the request type passed to bindCardImage.
		String compiledUrl = BitmapUtils.buildThumbnailUrlByWidth(this.item.getLogoUrl(), this.item.getLogoThUrls());
		bindCardImage(cardView, compiledUrl, this.item, forceRefresh, hasValidThumbUrls);

		// The button state has to be set before the listener is attached, because later progress
		// messages only adjust text and bar on top of the state drawn here.
		updateButtonState();
		updateDownloadListener();
		// The size is followed by "M" and the optional category suffix; a size of 12 with no
		// category name shows "12M".
		sizeText.setText(item.getSize() + "M"+ buildSubtitle());
		progressButtonHelper.bindApp(item);
		progressButtonHelper.refresh();
		ratingBar.setRating((float)item.getRatio());
	}

	/**
	 * Returns "/" plus the category name for the item's sub-catalog, or an empty string when no
	 * name is found.
	 */
	private String buildSubtitle() {
		StringBuilder sb = new StringBuilder();

		String catName = CategoryNames.getCategoryName(item.getSubCatalog());
		if (TextUtils.isEmpty(catName)) {
			sb.append("");
		} else {
			sb.append("/").append(catName);
		}
		return sb.toString();
	}

	public void onBindComplete() {

	}

	public View getProgressButton() {
		return progressButton;
	}

	private void setButtonClickable(boolean clickable) {
	}

	/**
	 * The app currently bound. bind sets it, and it is read by the click listener, the progress
	 * handler and every update method.
	 */
	AppInfo item;

	/**
	 * Runs the view updates for messages posted by onProgress. msg.obj carries the app id and
	 * msg.what carries the progress value.
	 */
	private MessageHandler progressListener = new MessageHandler() {
		public void handleMessage(Message msg) {
			if (msg == null || msg.obj == null)
				return;

			// The id is checked again against the current item, so a message for an app this view
			// no longer shows changes nothing.
			if (((Integer) msg.obj).intValue() == item.getId()) { // 下载更新消息
				updateStatusText();
				updateProgressText();
				// The patch path scales the value with the patch size; the other path maps a 0–100
				// value onto the 1000-step bar.
				if (item.getSignatureType() == 4) {
					updateProgressFromPatch();
				} else {
					progressBar.setTargetProgress(item.getTempprogressdata() * 10);
				}
				
				if (msg.what == 100) { // 下载完成
					// Without root, the button offers install. With root, it shows the installing
					// state and sets download type 8 on the item, so a later bind takes the type-8
					// branch.
					if (AppConfig.isGetRoot() == false) {
						actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
						actionButton.setTextColor(0xFFFFFFFF);
						actionButton.setText((context.getResources().getString(StringRes.btn_install)));
						actionButton.setClickable(true);
	
					} else {
						actionButton.setTextColor(context.getResources().getColorStateList(ColorRes.btn_text_disabled));
						actionButton.setText(StringRes.btn_installing);
						actionButton.setBackgroundResource(DrawableRes.btn_bg_disabled);
						actionButton.setClickable(false);
						item.setDownLoadType(8);
						setButtonClickable(false);
					}
					// After completion the view stops listening, so no further progress reaches
					// this card.
					BannerDownloadManager.getInstance().unregisterListener(item.getId(), SearchRecommendationCardItemView.this); // 取消注册
				}
			}
		}
	};

	public AppCardViewNew getCardView() {
		return cardView;
	}

	/**
	 * Draws progress, then the button, then the name, all from the item's download and signature
	 * types. Types 2 and -2 skip the progress step, leaving the bar and text as they were.
	 */
	private void updateButtonState() {
		// app状态
		if (item.getDownLoadType() != 2 && item.getDownLoadType() != -2) {
			if (item.getSignatureType() == 4) {
				// The base percent is the share of the full size that the patch does not cover, so
				// the bar starts there and the patch download fills the rest.
				progressPercent = (int) ((item.getSize() - item.getPatchSize2()) / item.getSize() * 100.0);
				progressBar.setProgress(progressPercent);
				updateProgressFromPatch();
			} else {
				progressPercent = 0;
				progressBar.setProgress(progressPercent);
				// A non-patch item starts from its stored temporary progress value rather than
				// from zero.
				setProgressValue(item.getTempprogressdata());
		        updateProgressDrawable();
			}
			updateProgressText();
		}

		// The following branches each set text, background, colour and clickable state; a type not
		// listed here leaves the button as it was.
		if (item.getDownLoadType() == -2) {
			actionButton.setTextColor(0xFFFFFFFF);
			// For upgrade entries, signature types 1 and 2 get the upgrade background; all other
			// signature types get the normal one.
			if (item.isUpgradeListbean()) {
				if (item.getSignatureType() == 1
						|| item.getSignatureType() == 2) {
					actionButton.setBackgroundResource(DrawableRes.btn_bg_upgrade);
				} else {
					actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
				}
				actionButton.setText(StringRes.btn_upgrade_finished);
			} else {
				actionButton.setText(StringRes.btn_finished);
				actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
			}

			setButtonClickable(false);
		} else if (item.getDownLoadType() == 0) {
			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_upgrade);
			} else {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
			}
			actionButton.setTextColor(0xFFFFFFFF);
			actionButton.setText(StringRes.btn_not_started);
			actionButton.setClickable(true);
			setButtonClickable(true);
			updateStatusText();
			updateProgressText();
		} else if (item.getDownLoadType() == 1
				|| item.getDownLoadType() == -3) {
			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_paused_upgrade);
			} else {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_paused);
			}
			actionButton.setText(StringRes.btn_paused);
			actionButton.setTextColor(0xFFFFFFFF);
			actionButton.setClickable(true);
			setButtonClickable(true);
			updateStatusText();
			updateProgressText();
		} else if (item.getDownLoadType() == -1) {
			actionButton.setText(StringRes.btn_pending);
			actionButton.setTextColor(context.getResources().getColorStateList(	ColorRes.btn_text_disabled));
			actionButton.setBackgroundResource(DrawableRes.btn_bg_disabled);
			actionButton.setClickable(false);
			setButtonClickable(true);
			updateStatusText();
			updateProgressText();
		} else if (item.getDownLoadType() == 3) {
			actionButton.setBackgroundResource(DrawableRes.btn_bg_disabled);
			actionButton.setText(StringRes.btn_installed);
			actionButton.setTextColor(context.getResources().getColorStateList(	ColorRes.btn_text_disabled));
			actionButton.setClickable(true);
			setButtonClickable(false);
		} else if (item.getDownLoadType() == 2) {
			actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
			actionButton.setText(StringRes.btn_install);
			actionButton.setTextColor(0xFFFFFFFF);
			actionButton.setClickable(true);
			setButtonClickable(false);
		} else if (item.getDownLoadType() == 8) {
			actionButton.setTextColor(context.getResources().getColorStateList(	ColorRes.btn_text_disabled));
			actionButton.setText(StringRes.btn_installing);
			actionButton.setBackgroundResource(DrawableRes.btn_bg_disabled);
			actionButton.setClickable(false);
			setButtonClickable(false);
		} else if (item.getDownLoadType() == 7) {
			actionButton.setText(StringRes.btn_install);
			actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
			actionButton.setTextColor(0xFFFFFFFF);
			actionButton.setClickable(false);
			// Type 7 is drawn like an install button and then rewritten to 2 on the item, so the
			// next bind goes through the type-2 branch.
			item.setDownLoadType(2);
			setButtonClickable(false);
		}

		String nameNum = item.getName();
		// The rank prefix is 1-based: with a rankIndex of 0 the integer sum is taken first, giving
		// "1.Name".
		if (-1 != rankIndex && showRank) {
			nameText.setText(rankIndex + 1 + "." + nameNum);
		} else {
			nameText.setText(nameNum);
		}
		
		// For this one package name the button is disabled and drawn white on the unavailable
		// background; both signature branches pick the same drawable.
		if (StringUtil.isEqual(item.getPkname(),"com.drarivik.ShouJiKongService")){
			actionButton.setEnabled(false);
			actionButton.setTextColor(Color.WHITE);
			
			 if (item.getSignatureType() == 1
						|| item.getSignatureType() == 2) {
						actionButton.setBackgroundResource(DrawableRes.btn_bg_unavailable);
					} else {
						actionButton.setBackgroundResource(DrawableRes.btn_bg_unavailable);
					}
		} else {
			actionButton.setEnabled(true);
		}
	}

	/**
	 * Loads the large card image for the item, or shows a placeholder when images are off on a
	 * mobile network.
	 */
	private void bindCardImage(AppCardViewNew card, String logoUrl, AppInfo item, boolean forceRefresh, boolean hasValidThumbUrls) {
		if ((AppConfig.isImgDisplayEnabled() == false)
				&& NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)
				) {
			// Clears the card's pending index, so that no earlier request is tied to it while the
			// placeholder shows.
			card.setPendingIndex(-1);
			card.setImageResource(DrawableRes.card_no_image);
		} else {
			final int position = this.position;
			// Items with a non-zero sort order return here without touching the card, so it keeps
			// whatever image it showed before.
			if (item.getSortOrder() != 0) {
				return;
			}

			card.setCardId(item.getId());
			AppCardLoadCallback cardLoadCallback = new AppCardLoadCallback(this, card, item, position);
			// Request type 1 is used for the three-part thumbnail form and 15 otherwise.
			int dataType = hasValidThumbUrls ? 1/* 缩略图 */: 15/* 默认, 大图 */;
			CachedBitmap cached = ImageLoader.getInstance().loadImageByNumber(position, logoUrl, item.getId(), dataType, cardLoadCallback, forceRefresh);
			if (cached != null) {
				card.applyImage(item.getId(), cached, position);
			} else {
				card.setImageResource(DrawableRes.card_default);
			}
		}
	}

	/**
	 * Attaches this view to the app's running download, if any. When none is found, downloadTask
	 * stays null and no progress callbacks arrive.
	 */
	private void updateDownloadListener() {
		if (downloadTask != null) {
			downloadTask = null;
		}
		downloadTask = DownloadManager.getInstance().findDownloadingApp(item.getId());
		if (downloadTask != null) {
			downloadTask.setDownloadTask(this);
		}
	}

	/**
	 * Receives progress for a download; any appId other than the bound item's is ignored.
	 */
	@Override
	public void onProgress(int appId, int status, int data) {
		if (appId == item.getId()) {
			item.setTempprogressdata(data);
			// The value is stored on the item first, so the handler and later binds read it. The
			// view changes themselves are left to progressListener through UiInstance.
			Message msg = new Message();
			msg.what = data;
			msg.obj = appId;
			UiInstance.getInstance().dispatchMessage(msg, progressListener);
		}
	}

	/**
	 * Adds the patch share of the current progress to the base percent from updateButtonState, so
	 * progressPercent must already be set when this runs.
	 */
	final void updateProgressFromPatch() {
		setProgressValue((int) (progressPercent + item.getTempprogressdata() * (item.getPatchSize2() / item.getSize())));
		updateProgressDrawable();
	}

	/**
	 * Converts a 0–100 value to the bar's 0–1000 range.
	 */
	private void setProgressValue(int targetProgress) {
		progressBar.setTargetProgress(targetProgress * 10);
	}

	/**
	 * Type 8 fills the bar completely (100 becomes 1000) and keeps the current drawable. Type 1
	 * switches to the paused drawable, and every other type uses the normal one.
	 */
	private void updateProgressDrawable() {
		int downLoadType = item.getDownLoadType();

		if (downLoadType == 8) {
			setProgressValue(100);
		} else if (downLoadType == 1) {
			progressBar.setProgressDrawable(context.getResources().getDrawable(DrawableRes.progress_paused));
		} else {
			progressBar.setProgressDrawable(context.getResources().getDrawable(DrawableRes.progress_normal));
		}
	}

	/**
	 * Type 0 shows the current download speed, -1 a waiting label and 1 a paused label.
	 */
	final void updateStatusText() {
		int downLoadType = item.getDownLoadType();
		if (downLoadType == 0) {
			statusText.setText(DownloadManager.getInstance().getDownloadSpeed(item.getId()));
			statusText.setVisibility(View.VISIBLE);
		} else if (downLoadType == -1) {
			statusText.setText(StringRes.status_waiting);
			statusText.setVisibility(View.VISIBLE);
		} else if (downLoadType == 1) {
			statusText.setText(StringRes.status_paused);
			statusText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the text's space in the layout, so the neighbouring
			// views do not shift.
			statusText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * For type 1 a fixed percent string is shown. Every other type passes current and total sizes
	 * to downloadText, which fills the "%.2fM/%.2fM" format.
	 */
	final void updateProgressText() {
		if (item.getSignatureType() == 4) { // 按补丁包大小计算进度
            int downLoadType = item.getDownLoadType();
            if (downLoadType == 1) {
            	double value = (item.getSize() - item.getPatchSize2()) / item.getSize() * 100.0
            			+ item.getTempprogressdata() * (item.getPatchSize2() / item.getSize());
            	// Rounds to two decimals: 87.456 becomes 8745.6, which rounds to 8746 and then
            	// divides back to 87.46.
            	downloadText.showText(Math.round(value * 100.0) / 100.0 + "%");
            } else {            	
            	// On the patch path, the sizes shown are those of the patch rather than of the
            	// full package.
            	downloadText.setTarget((float) item.getPatchCurSize(),(float) item.getPatchSize2());
            }
        } else {
        	int downLoadType = item.getDownLoadType();
			if (downLoadType == 1) {
				downloadText.showText(item.getTempprogressdata() + "%");
            } else {            	
            	// On the non-patch path, the current size is shown against the full size, for
            	// example "3.50M/12.00M".
            	downloadText.setTarget((float) item.getCurSize(), (float) item.getSize());
            }
		}
	}

}
