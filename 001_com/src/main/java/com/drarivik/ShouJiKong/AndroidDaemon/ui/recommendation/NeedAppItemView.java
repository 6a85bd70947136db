/*
 * A cell for one app that shows its icon, a shortened name, sub-catalog, download count and a
 * single action button whose label, background and colour follow the item's download type. bind
 * stores the item, starts the icon load, draws the views and registers this view as the progress
 * listener of any running download found in DownloadManager. onProgress stores the percent on the
 * item and posts a Message through UiInstance to handler, which redraws the percent and switches
 * the button at 100. The item field is shared by bind and these callbacks, so progress for an app
 * the cell no longer shows is dropped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbStatus;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class  NeedAppItemView extends LinearLayout implements DownloadProgressListener  {

	private AppIconImageView iconView;
	private TextView nameText;
	private TextView catalogText;
	private TextView downloadCountText;
	Button actionButton2;
	AppInfo item;
	private DownloadInfo downloadTask;
	Context context;
	/**
	 * Names longer than this are cut to 8 characters plus "...".
	 */
	private final int nameMaxLength = 8;
	private View leftView;
	private View rightView;
	/**
	 * Both constructors inflate need_app_item into this layout themselves and find the child views
	 * at once.
	 */
	public NeedAppItemView(Context context) {
		super(context);
		this.context=context;
		initViews();
	}

	public NeedAppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews(); 
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.need_app_item, this);
		actionButton2=(Button)findViewById(IdRes.app_button);
		nameText = (TextView)findViewById(IdRes.app_name);
		catalogText = (TextView)findViewById(IdRes.app_catalog);
		
		downloadCountText = (TextView)findViewById(IdRes.app_download_count);
		iconView = (AppIconImageView)findViewById(IdRes.app_icon);
		leftView = findViewById(IdRes.left_view);
		rightView = findViewById(IdRes.right_view);
	}
	/**
	 * The item must be stored first because updateViews and bindDownloadTask read it; mobile is
	 * only passed on to the image loader.
	 */
	public void bind(AppInfo info,Boolean mobile) {
		item=info;
		loadIcon(iconView, BitmapUtils.buildThumbnailUrl(info.getLogoUrl(),info.getLogoThUrls()), info,mobile);
		updateViews();
		bindDownloadTask();
		
	}
	public Button getActionButton() {
		return actionButton2;
	}
	
	public View getLeftView() {
		return leftView;
	}
	
	public View getRightView() {
		return rightView;
	}
	
	private void updateViews() {
		String rawName = item.getName();
		String label = rawName;
		// Example: "ABCDEFGHIJ" (10 characters) is shown as "ABCDEFGH...".
		if (rawName.length() > nameMaxLength) {
			label = rawName.substring(0, nameMaxLength) + "...";
		}
		nameText.setText(label);
		catalogText.setText(item.getSubCatalogName());
		downloadCountText.setText(CountFormatter.formatDownloadCount(context, item.getDownloadRankInt(), 1));
		
		
		// Types 0, -1 and 1 show the stored percent with no background, e.g. 45 gives "45%".
		// Otherwise 3 shows downloaded, 2 shows download, -2 shows upgrade or installed depending
		// on isUpgradeListbean, 8 shows install, and 7 shows download. Any other value leaves the
		// button as it was.
		int downLoadType = item.getDownLoadType();
		if(downLoadType == 0 || downLoadType == -1 || downLoadType == 1){
			// Show the current download progress
			actionButton2.setTextColor(Color.WHITE);
			actionButton2.setText("" + item.getTempprogressdata()+"%");
			actionButton2.setBackgroundDrawable(null);
			// Replaces the white set above with the progress colour list.
			actionButton2.setTextColor(context.getResources().getColorStateList(ColorRes.progress_text_color));
			
		}else{
			if(item.getDownLoadType() == 3	){
				actionButton2.setText(StringRes.state_downloaded);
				actionButton2.setBackgroundDrawable(null);
				actionButton2.setTextColor(context.getResources().getColor(ColorRes.progress_text_color));
			}else if(item.getDownLoadType() == 2	){
				// Signature types 1 and 2 get the signed background and all others the normal one;
				// the same rule is used for upgrades below.
				if(item.getSignatureType() != 1 && item.getSignatureType() != 2){
				
				actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
				}else{
					actionButton2.setBackgroundResource(DrawableRes.btn_signed_bg);
				}
				actionButton2.setText(StringRes.action_download);	
				actionButton2.setTextColor(Color.WHITE);
			}else if(item.getDownLoadType() == -2){
				actionButton2.setTextColor(Color.WHITE);
				Boolean isupdata=item.isUpgradeListbean();
				if(isupdata){
					if(item.getSignatureType() != 1 && item.getSignatureType() != 2){
						if(item.getSignatureType() == 4){
							actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
						}else{
							actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
						}
					}else{
						actionButton2.setBackgroundResource(DrawableRes.btn_signed_bg);
					}
					
					actionButton2.setText(StringRes.action_upgrade);	
				}else{
					actionButton2.setText(StringRes.state_installed);
					actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
				}
				
			}else if(item.getDownLoadType() == 8){
				actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
				actionButton2.setText(StringRes.action_install);
				actionButton2.setBackgroundDrawable(null);
				item.setDownLoadType(8);
				actionButton2.setTextColor(context.getResources().getColorStateList(ColorRes.progress_text_color));
			}else if (item.getDownLoadType() == 7){ 
				actionButton2.setText(StringRes.action_download);
				actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
				actionButton2.setTextColor(Color.WHITE);
				// Type 7 is rewritten to 2 on the item, so later draws take the type-2 branch.
				item.setDownLoadType(2);
				
			}else if(item.getDownLoadType() == 8){
				actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
				actionButton2.setText(StringRes.action_install);
				actionButton2.setBackgroundDrawable(null);
				item.setDownLoadType(8);
				actionButton2.setTextColor(context.getResources().getColorStateList(ColorRes.progress_text_color));
			}
		}

		
	}

	/**
	 * Tags the image view with the app id before loading. viewId comes from the hosting
	 * BasicActivity, or stays -1 if the context is not one. A cached bitmap is applied at once;
	 * otherwise the default icon is shown and the callback is handed to the loader.
	 */
	private void loadIcon(AppIconImageView imageView, String imageUrl, AppInfo info,boolean mobile) {
		imageView.setExpectedId(info.getId());
		int viewId = -1;
		if (context instanceof BasicActivity) {
			viewId = ((BasicActivity) context).getViewId();
		}
		NeedAppImageCallback callback = new NeedAppImageCallback(this, imageView, info, viewId);
		CachedBitmap cachedBitmap = ImageLoader.getInstance().loadImageByNumber(
				viewId, imageUrl, info.getId(),
				1, callback, mobile);
		if (cachedBitmap != null) {
			imageView.applyImage(info.getId(), cachedBitmap, viewId);
		} else {
			imageView.setImageResource(DrawableRes.default_app_icon);
		}
	}

	@Override
	public void onProgress(int appId, int progressType, int progressData) {
		// Progress for other app ids is ignored. The percent goes into what and the app id into
		// arg1, so that handleMessage can check both.
		if (appId == item.getId()) {
			item.setTempprogressdata(progressData);
			Message msg = new Message();
			msg.what = progressData;
			msg.arg1 = appId;
			UiInstance.getInstance().dispatchMessage(msg, handler);
		}
	}

	/**
	 * The old task is cleared first so a rebound cell never keeps the previous app's task; with no
	 * running download the field stays null.
	 */
	private void bindDownloadTask() {
		downloadTask = null;
		downloadTask = DownloadManager.getInstance().findDownloadingApp(item.getId());
		if (downloadTask != null) {
			downloadTask.setDownloadTask(this);
		}
	}
	
	

	private MessageHandler handler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Checks the id again because bind may have switched the cell to another app between
			// posting and handling.
			if (item != null && item.getId() == msg.arg1) {
				refreshProgress();
				// At 100 percent, a ready database makes the button show install and sets type 8,
				// matching the type-8 branch of updateViews; otherwise it shows the download label
				// in white.
				if (msg.what == 100) {
					if(DbStatus.isReady()){
						actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
						actionButton2.setText(StringRes.action_install);
						actionButton2.setBackgroundDrawable(null);
						item.setDownLoadType(8);
						actionButton2.setTextColor(NeedAppItemView.this.context.getResources().getColorStateList(ColorRes.progress_text_color));
					}else{
						actionButton2.setBackgroundResource(DrawableRes.btn_normal_bg);
						actionButton2.setText(NeedAppItemView.this.context.getResources().getString(StringRes.action_download));
						actionButton2.setTextColor(Color.WHITE);
					}
					
				}
			}
		}
	};

	/**
	 * Example for a patch with size 100.0, patch size 40.0 and 50 percent progress: base 60, plus
	 * 50 × 0.4 = 20, shown as "80%".
	 */
	final void refreshProgress() {
		actionButton2.setTextColor(context.getResources().getColorStateList(ColorRes.progress_text_color));
		if(item.getSignatureType() == 4){
			// Patch download: the part of the package that is not patched counts as already done
			int basePercent = (int) ((item.getSize()-item.getPatchSize2())/(item.getSize()) *100.0);
			int progress = (int) (basePercent + item.getTempprogressdata()*((item.getPatchSize2())/(item.getSize())));
				actionButton2.setText(""+progress+"%");
		}else{
			actionButton2.setText(""+item.getTempprogressdata()+"%");
		}
		actionButton2.setBackgroundDrawable(null);
	}
	
}
