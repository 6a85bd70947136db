/*
 * A compound view that sums up available app upgrades with a tip text, the count, up to five app
 * icons and an update button. When nothing is pending, an empty-state icon shows instead.
 * bindUpgradeList fills these views from a list of AppInfo. A tap on the button or the more layout
 * builds a parameter map from the view's title, mViewId and downloadMode, reports the tap, and
 * asks UiInstance to start the management screen.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Size;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpgradeLayoutView extends LinearLayout implements View.OnClickListener {

	private Context context;
	//提示文本
	private TextView tipText;
	//可升级数量
	private TextView countText;
	//立即更新按钮
	private Button actionButton;
	//升级图标列表
	private ImageView thumbView1, thumbView2, thumbView3, thumbView4, thumbView5;
	/**
	 * Holds the five thumbnails in display order, and bindUpgradeList fills them from index 0
	 * upward.
	 */
	private ArrayList<ImageView> thumbViews = new ArrayList<ImageView>();
	//占位图标
	private ImageView emptyIcon;
	//更多升级布局
	private RelativeLayout moreLayout;
	
	private int mViewId = 0;
	/**
	 * Size of the last bound list, null entries included, which is sent with each click report.
	 */
	private int appCount = 0;
	/**
	 * 下载模式
	 */
	private int downloadMode = 0;
	
	public UpgradeLayoutView(Context conext) {
		super(conext);
		this.context = conext;
		initViews();
	}
	
	public UpgradeLayoutView(Context conext, AttributeSet attrs) {
		super(conext, attrs);
		this.context = conext;
		initViews();
	}
	
	public UpgradeLayoutView(Context conext, AttributeSet attrs, int defStyle) {
		super(conext, attrs, defStyle);
		this.context = conext;
		initViews();
	}

	/**
	 * Each constructor ends here, so the child views and click listeners exist as soon as the view
	 * is built.
	 */
	private void initViews() {
		LayoutInflater.from(context).inflate(LayoutRes.upgrade_layout_view, this, true);
		tipText = (TextView) findViewById(IdRes.upgrade_tip_text);
		countText = (TextView) findViewById(IdRes.upgrade_count_text);
		actionButton = (Button)findViewById(IdRes.upgrade_action_button);
		actionButton.setOnClickListener(this);
		thumbView1 = (ImageView)findViewById(IdRes.upgrade_thumb_1);
		thumbView2 = (ImageView)findViewById(IdRes.upgrade_thumb_2);
		thumbView3 = (ImageView)findViewById(IdRes.upgrade_thumb_3);
		thumbView4 = (ImageView)findViewById(IdRes.upgrade_thumb_4);
		thumbView5 = (ImageView)findViewById(IdRes.upgrade_thumb_5);
		emptyIcon = (ImageView) findViewById(IdRes.upgrade_empty_icon);
		moreLayout = (RelativeLayout) findViewById(IdRes.upgrade_more_layout);
		moreLayout.setOnClickListener(this);
		thumbViews.add(thumbView1);
		thumbViews.add(thumbView2);
		thumbViews.add(thumbView3);
		thumbViews.add(thumbView4);
		thumbViews.add(thumbView5);
	}
	
	public void bindUpgradeList(List<AppInfo> list) {
		// A null list changes nothing and leaves the previous binding on screen.
		if (list == null){
			return;
		}
		appCount = list.size();
		if (appCount == 0){
			tipText.setText(context.getString(StringRes.upgrade_tip_none));
			countText.setVisibility(View.INVISIBLE);
			emptyIcon.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.INVISIBLE);
		} else {
			tipText.setText(context.getString(StringRes.upgrade_tip_available));
			countText.setVisibility(View.VISIBLE);
			countText.setText(String.valueOf(appCount));
			actionButton.setVisibility(View.VISIBLE);
			emptyIcon.setVisibility(View.INVISIBLE);
		}
		// Hiding every thumbnail first clears icons left over from an earlier, longer list.
		hideThumbnails();
		int index = 0;
		// Slots fill in list order, and entries that are null or have no icon bitmap are skipped
		// without using a slot. For example, with eight apps where the second has no icon, the
		// slots show apps 1, 3, 4, 5 and 6, and then the loop stops.
		for (int i = 0; i<appCount; i++) {
			AppInfo appInfo = list.get(i);
			if (appInfo == null)continue;
			Bitmap bitmap = PackageUtils.getAppIconBitmap(appInfo.getPkname(), context);
			// Each shown icon is scaled to a square of this pixel size.
			int size = DaemonApplication.mContext.getResources().getDimensionPixelSize(DimenRes.upgrade_thumb_size);
			if (bitmap != null){
				if (index < thumbViews.size()) {
					bitmap = BitmapUtils.scaleBitmapTo(bitmap, new Size(size, size),
							false);
					thumbViews.get(index).setImageBitmap(bitmap);
					thumbViews.get(index).setVisibility(VISIBLE);
					index++;
				}
			}
			if (index >= 5)break;
		}
	}
	
	private void hideThumbnails() {
		int count = thumbViews.size();
		for (int i = 0; i < count; i++) {
			ImageView view = thumbViews.get(i);
			if (view != null) {
				view.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the update button and the more layout are given this listener.
		int id = v.getId();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", context.getString(StringRes.upgrade_title));
		params.put("viewId", String.valueOf(mViewId));
		// Source 1 equals ManageBaseActivity.TYPE_UPGRADE, and that activity removes title, viewId
		// and source before passing the rest on.
		params.put("source", String.valueOf(1));

		if (id == IdRes.upgrade_action_button) {
			// Mode 2 opens with autodownload 2 and no pending action. Any other mode asks for
			// autodownload 1 and sets AppUpgradeFragment's pending action to 3.
			if (downloadMode == 2) {
				params.put("autodownload", String.valueOf(2));
			} else {
				params.put("autodownload", String.valueOf(1));
				AppUpgradeFragment.setPendingAction(3);
			}
			KInfocHelper.reportMarketManagement(3, appCount, 4);
		} else if (id == IdRes.upgrade_more_layout) {
			params.put("autodownload", String.valueOf(2));
			KInfocHelper.reportMarketManagement(3, appCount, 3);
			// Only the more layout sends this extra tab report, with action 2 and area 4000.
			reportClick(context.getString(StringRes.upgrade_title), 2, 4000);
		}
		
		// The context is cast to Activity, so this view must be created with an Activity context
		// or the cast throws ClassCastException.
		UiInstance.getInstance().startActivity(41, 1, params, null, (Activity) context);
	}
	
    private void reportClick(String appPage, int action, int area) {
        // The tab name joins the prefix "2_", the tab-name string and the page. For example, tab
        // "T" and page "P" give "2_T_P". The other bundle fields are fixed values.
        String tabName = "2_" + context.getString(StringRes.report_tab_name) + "_" + appPage;

        Bundle bundle = new Bundle();
        bundle.putString("tabname", tabName);
        bundle.putInt("softid", 0);
        bundle.putInt("area", area);
        bundle.putString("apppage", appPage);
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", 0);
        bundle.putInt("action", action);

        KInfocHelper.reportTabShowBundle(bundle);
    }
    
   public void setViewId(int id) {
	   mViewId = id;
   }
   
   public void setDownloadMode(int mode) {
	   this.downloadMode = mode;
   }
}
