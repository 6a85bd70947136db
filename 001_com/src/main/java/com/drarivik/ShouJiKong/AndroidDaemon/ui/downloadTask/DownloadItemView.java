/*
 * Shows one app's download task as a list row and keeps it in step with the download engine.
 * bindItem stores the AppInfo and position, loads the icon, lays out the row for the item's
 * downLoadType, and attaches this view to the matching DownloadInfo, which then reports through
 * onProgress. onProgress writes the new progress and status into the shared AppInfo and posts a
 * message whose what is the app id. messageHandler redraws the bar and text only if the row still
 * shows that id and the item is still type 0. Action-button clicks branch on downLoadType and call
 * DownloadManager, then tell the ItemActionListener and ask DownloadTaskFragment to refresh.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadTextView;
import com.drarivik.stat.KInfocHelper;

import java.io.File;

public class DownloadItemView extends LinearLayout implements
		DownloadProgressListener {
	Context context;

	AppInfo item;
	/**
	 * Adapter position handed back to the listener in every onItemAction call.
	 */
	int position;
	private ImageView expandIcon;
	/**
	 * Toggled by setExpanded, which changes the layout only when the requested value differs from
	 * this one.
	 */
	public Boolean expanded = false;
	private AppIconImageView iconView;
	private TextView nameView;
	private DownloadTextView progressTextView;
	private TextView statusView;
	private Button actionButton;
	private ImageView badgeView;
	private TextView infoView;
	DownloadProgressView progressView;
	private LinearLayout headerLayout;
	private LinearLayout detailLayout;
	private LinearLayout extraLayout;
	private TextView tipView;

	private TextView hintView; // 显示下载速度等

	private String actionText;

	/**
	 * DownloadInfo found for the bound id in registerObserver; null when DownloadManager reports
	 * no download for that id.
	 */
	private DownloadInfo downloadObserver = null;
	ItemActionListener listener;

	/**
	 * Time of the last accepted action-button click, used to drop a second click that comes within
	 * 100 ms.
	 */
	long lastClickTime = 0;
	/**
	 * For patch downloads (signature type 4), the percent of the full package counted as done
	 * before the patch starts, (size - patch size) / size * 100; 0 for full downloads.
	 */
	private int progressBase = 0; // 增量升级进度的起始值
	/**
	 * Passed to ImageLoader and to the icon view; stays -1 unless setImageType runs first, so it
	 * must be called before bindItem to affect the icon load.
	 */
	private int imageType = -1;

	public DownloadItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setImageType(int iType) {
		imageType = iType;
	}

	public void setListener(ItemActionListener l) {
		listener = l;
	}

	/**
	 * Inflates the row layout into this LinearLayout, caches the child views and wires the shared
	 * click listener; both constructors run it, so every view field is set before bindItem.
	 */
	private void initViews() {
		// 加载需要显示的View，并加到LinearLayout中
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.download_item, this);
		iconView = (AppIconImageView) findViewById(IdRes.app_icon);
		nameView = (TextView) findViewById(IdRes.app_name);
		progressTextView = (DownloadTextView) findViewById(IdRes.progress_text);
		// updateProgressText passes current and total sizes to setTarget, which renders them with
		// this format at two decimals each.
		progressTextView.setFormat("%.2fM/%.2fM");
		statusView = (TextView) findViewById(IdRes.status_text);
		actionButton = (Button) findViewById(IdRes.action_button);
		progressView = (DownloadProgressView) findViewById(IdRes.progress_bar);
		// The bar works in tenths of a percent: with a limit of 1000, every percent value is
		// multiplied by 10 before it is set, e.g. 37% becomes 370.
		progressView.setHeld(true);
		progressView.setLimit(1000);
		detailLayout = (LinearLayout) findViewById(IdRes.detail_layout);
		badgeView = (ImageView) findViewById(IdRes.badge_image);
		infoView = (TextView) findViewById(IdRes.info_text);
		expandIcon = (ImageView) findViewById(IdRes.expand_icon);
		headerLayout = (LinearLayout) findViewById(IdRes.header_layout);
		extraLayout = (LinearLayout) findViewById(IdRes.tip_layout);
		tipView = (TextView) findViewById(IdRes.tip_text);

		hintView = (TextView) findViewById(IdRes.hint_text);

		headerLayout.setOnClickListener(clickListener);
		detailLayout.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
		// Pause label cached so updateActionButton can tell whether the button already shows it
		// and skip restyling.
		actionText = context.getResources().getString(StringRes.action_pause);
	}

	/**
	 * updateViews needs item set first; registerObserver runs last, after the views already show
	 * the stored state.
	 */
	public void bindItem(AppInfo item, int position, Boolean isImgType) {
		this.item = item;
		this.position = position;

		loadIcon(iconView, this.item, isImgType);
		updateViews();
		registerObserver();
	}

	/**
	 * Collapsing sets the detail height to 0 instead of hiding it, so the detail layout stays
	 * VISIBLE in both states and only its height and the arrow change.
	 */
	public void setExpanded(Boolean expanded) {
		if (expanded != this.expanded) {
			if (expanded) {
				this.expanded = true;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailLayout
						.getLayoutParams();
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				detailLayout.setLayoutParams(layoutParams);
				detailLayout.setVisibility(VISIBLE);
				expandIcon.setBackgroundResource(DrawableRes.arrow_up);
			} else {
				this.expanded = false;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailLayout
						.getLayoutParams();
				layoutParams.height = 0;
				detailLayout.setLayoutParams(layoutParams);
				detailLayout.setVisibility(VISIBLE);
				expandIcon.setBackgroundResource(DrawableRes.arrow_down);
			}
		}
	}

	/**
	 * visibility takes a View visibility constant; a null content keeps the previous tip text.
	 */
	public void showTip(int visibility, String content) {
		extraLayout.setVisibility(visibility);
		if (null != content)
			tipView.setText(content);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == IdRes.action_button) {
				// A second click within 100 ms of the last accepted one is dropped; only accepted
				// clicks move lastClickTime.
				if (System.currentTimeMillis() - lastClickTime < 100) {
					return;
				}
				lastClickTime = System.currentTimeMillis();

				// Types 0 and -1 (pause or waiting label) pass the item to removeDownload, then
				// report action 3 to the listener.
				if (item.getDownLoadType() == 0
						|| item.getDownLoadType() == -1) {
					DownloadManager.getInstance().removeDownload(item);
					listener.onItemAction(position, 3);
					if (null != DownloadTaskFragment.getInstance())
						DownloadTaskFragment.getInstance().scheduleRefresh();
				} else if (item.getDownLoadType() == 1
						|| item.getDownLoadType() == -3) {
					// Types 1 and -3 (resume label) restart through startAppDownloadWithPopup;
					// only -3 first sends a report with code 5 for the app.
					if (item.getDownLoadType() == -3)
						KInfocHelper.updateReportApp(item.getId(),
								5, 0,
								item.getReportData());

					DownloadManager.getInstance().startAppDownloadWithPopup(
							item, null, null, null);
					listener.onItemAction(position, 3);
					if (null != DownloadTaskFragment.getInstance())
						DownloadTaskFragment.getInstance().scheduleRefresh();
				} else if (item.getDownLoadType() == 3) {
					// Type 3 (open label) tries to launch the package; only when launching fails
					// is the download task started again and a refresh scheduled.
					boolean isLauched = AppInstallHelper.launchApp(
							item.getPkname(), context);
					if (!isLauched) {
						DownloadManager.getInstance().startDownloadTask(
								context, item, false, true, null, null, null, true);
						if (null != DownloadTaskFragment.getInstance())
							DownloadTaskFragment.getInstance()
									.scheduleRefresh();
					}
				} else if (item.getDownLoadType() == 2) {
					// Type 2 (install label): upgrade-list items with signature type 1 or 2 get a
					// confirmation dialog with the type1 or type2 message; every other item goes
					// straight to startDownloadTask.
					if (item.getSignatureType() == 1 && item.isUpgradeListbean()) {
						UpgradeDialogHelper.showDialogForApp(item,
								StringRes.upgrade_dialog_message_type1,
								StringRes.upgrade_dialog_confirm,
								StringRes.upgrade_dialog_cancel, null, null, null, null, null);
					} else if (item.getSignatureType() == 2 && item.isUpgradeListbean()) {
						UpgradeDialogHelper.showDialogForApp(item,
								StringRes.upgrade_dialog_message_type2,
								StringRes.upgrade_dialog_confirm,
								StringRes.upgrade_dialog_cancel, null, null, null, null, null);
					} else {
						DownloadManager.getInstance().startDownloadTask(
								context, item, false, true, null, null, null, true);
						if (null != DownloadTaskFragment.getInstance())
							DownloadTaskFragment.getInstance()
									.scheduleRefresh();
					}
				}
			} else if (id == IdRes.header_layout || id == IdRes.expand_icon) {
				// Header taps toggle the detail area and report action 1; detail taps toggle it,
				// report action 2 and cancel the item's download.
				setExpanded(!expanded);
				listener.onItemAction(position, 1);
			} else if (id == IdRes.detail_layout) {
				setExpanded(!expanded);
				listener.onItemAction(position, 2);
				DownloadManager.getInstance().cancelDownload(item);
			}
		}
	};

	/**
	 * Shows the item's speed string (id -1 when no item is bound) and restyles the button to the
	 * pause look only when its text is not already the pause label, so repeated progress ticks
	 * leave an already-correct button alone.
	 */
	final void updateActionButton() {
		String speedString = DownloadManager.getInstance().getDownloadSpeed(
				item == null ? -1 : item.getId());
		hintView.setText(speedString);
		hintView.setVisibility(VISIBLE);
		if (null != actionText && !actionButton.getText().equals(actionText)) {
			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_normal_signature);
			} else {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
			}
			actionButton.setTextColor(0xFFFFFFFF);
			actionButton.setText(StringRes.action_pause);
			actionButton.setClickable(true);
		}
	}

	/**
	 * Rebuilds the whole row from the item. For every type except 2 and -2 it first sets the bar
	 * and progress text, so types 7 and 8 pass through that block too; the type-specific block
	 * then picks button label, colours, status visibility and info text.
	 */
	private void updateViews() {
		// 应用名
		nameView.setText(item.getName());
		actionButton.setEnabled(true);

		infoView.setText(StringRes.info_default);

		hintView.setVisibility(INVISIBLE);

		actionButton.setClickable(true);
		if (item.getDownLoadType() != 2
				&& item.getDownLoadType() != -2) {
			// current progress
			if (item.getSignatureType() == 4) { // 增量
				// Patch download: the bar starts at the share of the package the patch does not
				// cover; a patch of size 0 gives 100 (bar at 1000), a patch as large as the
				// package gives 0.
				progressBase = (int) ((item.getSize() - item.getPatchSize2())
						/ item.getSize() * 100.0);
				progressView.setProgress(progressBase * 10);
				updatePatchProgress();
			} else { // 全量
				progressBase = 0;
				progressView.setProgress(0);
				// Full download: reset the bar to 0, then move it toward the stored percent.
				setProgressValue(item.getTempprogressdata());
				updateProgressDrawable();
			}
			updateProgressText();
		}
		if (item.getDownLoadType() == 0) {

			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_primary_signature);
			} else {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_primary);
			}
			actionButton.setText(StringRes.action_pause);
			actionButton.setTextColor(0xFFFFFFFF);

			statusView.setVisibility(View.GONE);
			updateActionButton();
			progressView.setVisibility(VISIBLE);

		} else if (item.getDownLoadType() == -3
				|| item.getDownLoadType() == 1) {
			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_normal_signature);
			} else {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_normal);
			}
			actionButton.setText(StringRes.action_resume);
			actionButton.setTextColor(0xFFFFFFFF);
			statusView.setVisibility(View.GONE);
			progressView.setVisibility(VISIBLE);
			hintView.setText(StringRes.hint_paused);
			hintView.setVisibility(VISIBLE);
		} else if (item.getDownLoadType() == -1) {
			actionButton.setText(StringRes.action_waiting);
			actionButton.setTextColor(context.getResources().getColor(
					ColorRes.text_waiting));
			// Waiting: no background, and the button cannot be clicked.
			actionButton.setBackgroundDrawable(null);
			actionButton.setClickable(false);

			statusView.setVisibility(View.GONE);

			progressView.setVisibility(VISIBLE);
		} else if (item.getDownLoadType() == 2) {
			actionButton.setBackgroundResource(DrawableRes.btn_bg_primary);
			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_primary_signature);
			}
			actionButton.setText(StringRes.action_install);
			actionButton.setTextColor(0xFFFFFFFF);
			statusView.setVisibility(View.GONE);
			// Finished: the bar is hidden and the progress text becomes a fixed label.
			progressTextView.showTextRes(StringRes.progress_download_complete);
			infoView.setText(StringRes.info_complete);
			progressView.setVisibility(View.GONE);
		} else if (item.getDownLoadType() == 8) {
			actionButton.setText(StringRes.action_merging);
			// Merging: the bar is hidden even though the progress block above ran, and the
			// progress text is fixed and not clickable.
			actionButton.setTextColor(context.getResources().getColorStateList(
					DrawableRes.btn_text_merging));
			actionButton.setBackgroundDrawable(null);
			statusView.setVisibility(View.GONE);
			progressTextView.setVisibility(VISIBLE);
			progressTextView.showTextRes(StringRes.progress_merging);
			progressTextView.setClickable(false);
			infoView.setText(StringRes.info_complete);
			progressView.setVisibility(View.GONE);
		} else if (item.getDownLoadType() == 3) {
			actionButton.setBackgroundResource(DrawableRes.btn_bg_open);
			actionButton.setText(StringRes.action_open);
			actionButton.setTextColor(context.getResources().getColorStateList(DrawableRes.btn_text_open));
			statusView.setVisibility(View.GONE);
			progressTextView.setVisibility(VISIBLE);
			progressTextView.showTextRes(StringRes.progress_installed);
			
			infoView.setText(StringRes.info_installed);
			// 合并完毕判断
			String path = CConstant.getApkPathForBean(item,CConstant.EnumSuffixType.GET_SUFFIX_BY_DOWNLOAD_PROGRESS); 
			if (path!=null && new File(path).exists()) {
				infoView.setText(StringRes.info_complete);
			}
			progressView.setVisibility(View.GONE);
			
		} else if (item.getDownLoadType() == 7) {
			if (item.getSignatureType() == 1
					|| item.getSignatureType() == 2) {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_primary_signature);
			} else {
				actionButton.setBackgroundResource(DrawableRes.btn_bg_primary);
			}
			actionButton.setText(StringRes.action_wait_install);
			actionButton.setTextColor(0xFFFFFFFF);
			// Type 7 is rewritten to 2 on the shared AppInfo, so the next click takes the install
			// branch and later redraws use the type-2 layout.
			item.setDownLoadType(2);
			infoView.setText(StringRes.info_complete);
			
		}
	}

	/**
	 * Picks the bar look: type 8 moves the secondary start to the end (1000), type 1 uses the
	 * paused drawable, every other type the running one.
	 */
	private void updateProgressDrawable() {
		// 下载后台化
		if (item.getDownLoadType() == 8) {
			progressView.setSecondaryStart(1000);
		} else if (item.getDownLoadType() == 1) {
			progressView.setProgressDrawable(context.getResources().getDrawable(
					DrawableRes.progress_paused));
		} else {
			progressView.setProgressDrawable(context.getResources().getDrawable(
					DrawableRes.progress_running));
		}
	}

	/**
	 * flag false always shows the default icon. Otherwise upgrade-list items load by package name
	 * and other items by logo URL; a bitmap returned at once is applied now, else the default icon
	 * shows until AppIconLoadCallback delivers one.
	 */
	private void loadIcon(AppIconImageView imageView, AppInfo appInfo,
			boolean flag) {
		// The app id is recorded on the view before any load starts.
		imageView.setExpectedId(appInfo.getId());
		if (!flag) {
			imageView.setImageResource(DrawableRes.default_icon);
		} else {
			if (appInfo.isUpgradeListbean()) {
				AppIconLoadCallback callback = new AppIconLoadCallback(this,
						imageView, appInfo, imageType);
				CachedBitmap bmp = ImageLoader.getInstance()
						.loadImageByNumber(imageType, appInfo.getPkname(),
								appInfo.getId(), 18, callback, false);
				if (bmp != null) {
					imageView.applyImage(appInfo.getId(), bmp, imageType);
				} else {
					imageView.setImageResource(DrawableRes.default_icon);
				}
			} else {
				AppIconLoadCallback callback = new AppIconLoadCallback(this,
						imageView, appInfo, imageType);
				CachedBitmap bmp = ImageLoader.getInstance()
						.loadImageByNumber(imageType, appInfo.getLogoUrl(),
								appInfo.getId(), 1, callback, flag);
				if (bmp != null) {
					imageView.applyImage(appInfo.getId(), bmp, imageType);
				} else {
					imageView.setImageResource(DrawableRes.default_icon);
				}
			}
		}

	}

	/**
	 * The field is cleared first, so a rebind to an item with no active download leaves it null;
	 * when one is found, this view becomes its task and receives onProgress.
	 */
	private void registerObserver() {
		downloadObserver = null;
		downloadObserver = DownloadManager.getInstance()
				.findDownloadingApp(item.getId());
		if (downloadObserver != null)
			downloadObserver.setDownloadTask(this);
	}

	/**
	 * msg.what carries the app id; the id and type-0 check drops updates meant for an item this
	 * row no longer shows, or one that has left type 0.
	 */
	private MessageHandler messageHandler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (item != null
					&& item.getDownLoadType() == 0
					&& msg.what == item.getId()) {

				if (item.getSignatureType() == 4) { // 增量
					updatePatchProgress();
				} else { // 全量
					// Full download: stored percent times 10 for the 1000-step bar.
					progressView.setTargetProgress(item.getTempprogressdata() * 10);
				}
				updateActionButton();
				updateProgressText();
			}
		}
	};

	@Override
	public void onProgress(int id, int status, int progressData) {
		// Updates for other ids are ignored; the new state is stored on the AppInfo first, and the
		// views are left to messageHandler through UiInstance.postMessage.
		if (id == item.getId()) {
			item.setTempprogressdata(progressData);
			item.setDownLoadType(status);
			Message message = new Message();
			message.what = id;
			UiInstance.getInstance().postMessage(message, messageHandler);
		}
	}

	/**
	 * Progress = base + downloaded percent × (patch size / size), truncated to int; with a patch
	 * as large as the package the base is 0, so 40% downloaded gives 40 and a bar target of 400.
	 */
	final void updatePatchProgress() {
		// 增量升级初始进度 + 后台下载进度 * (patchsize / size)
		int progress  =  (int)(progressBase + item.getTempprogressdata()
				* (item.getPatchSize2() / item.getSize()));
		setProgressValue(progress);
		updateProgressDrawable();
	}

	private void setProgressValue(int progress) {
		progressView.setTargetProgress((progress * 10));
	}

	/**
	 * Paused (type 1) shows a percent string; other states pass current and total sizes to
	 * setTarget.
	 */
	final void updateProgressText() {
		progressTextView.setVisibility(VISIBLE);
		if (item.getSignatureType() == 4) {
			if (item.getDownLoadType() == 1) {
				double percent =  ((item.getSize() - item.getPatchSize2()) / item.getSize()
						* 100.0) + item.getTempprogressdata() * (item.getPatchSize2()/ item.getSize());
				// Rounds to two decimals: 87.456 → 8745.6 → 8746 → 87.46, then "%" is appended.
				progressTextView.showText(Math.round(percent* 100.0)/100.0 + "%");

			} else {
				progressTextView.setTarget((float) item.getPatchCurSize(), (float) item.getPatchSize2());
			}
		} else {// 全增量进度
			if (item.getDownLoadType() == 1) {
				progressTextView.showText(item.getTempprogressdata() + "%");
			} else
				progressTextView.setTarget((float) item.getCurSize(), (float) item.getSize());
		}
	}
}
