/*
 * Acts as the click listener for app item views: a click on a view tagged with an AppInfo opens
 * the app detail screen and then reports a click statistic. openAppDetail and reportStat both read
 * the area field, where 1 maps to 201 and any other value maps to 202. Both also read appName,
 * which becomes the referrer, the tab label suffix and the stat's content1. When clickPath is set,
 * it seeds the navigation path given to the detail screen.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationNormalAppItemViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

public class MyAppendViewNew extends LinearLayout implements View.OnClickListener  {

	private boolean pending = false;
	private int position = -1;
	private Context context;
	private int area;
	PathTracker clickPath;
	private String appName;
	public MyAppendViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		// Views without this tag are ignored, so a click on an untagged view does nothing.
		AppInfo appInfo = (AppInfo) v.getTag(IdRes.tag_app_info);
		if (appInfo != null) {
			// The cast means any tagged view must be a RecommendationNormalAppItemViewNew. The
			// position is zero-based, so the item at position 0 is passed on as 1 to both the
			// detail data and the statistic.
			int position = ((RecommendationNormalAppItemViewNew) v).getPosition();
			openAppDetail(position, appInfo);
			reportStat(appInfo.getId(), appInfo.getName(), position + 1, 2);
		}
	}
	
	private void openAppDetail(int position, AppInfo appInfo) {
		AppDetailData data = new AppDetailData();
		data.setAppId(appInfo.getId());
		data.setCatalog(appInfo.getCatalog());
		data.setDownloadType(appInfo.getDownLoadType());
		data.setPosition(position + 1);
		data.setSource(1);
		data.setAppName(appInfo.getName());
		data.setRankText(appInfo.getDownloadRankInt());
		data.setLastUpdateTime(appInfo.getLastUpdateTime());
		data.setVersion(appInfo.getVersion());
		data.setSize(String.valueOf(appInfo.getSize()));
		data.setPatchSize(String.valueOf(appInfo.getPatchSize2()));
		// Same mapping as the stat area below: area 1 gives 201, and any other value gives 202.
		data.setIconCacheType((area == 1) ? 201 : 202);
		data.setReferrer(appName);
		data.setTag("n");
		// If the context activity is hosted inside a parent activity, the detail screen is started
		// from the parent; otherwise it is started from the context itself. The context must be an
		// Activity, or this cast throws.
		Activity activity= ((Activity)context).getParent();
		// Starts from a new tracker and appends clickPath when it is set, so the step and tab
		// added below go onto this tracker.
		PathTracker path = clickPath != null ? new PathTracker().append(clickPath) : new PathTracker();
		Logger.info("path", "adapter click--->"+path.getPath());
		path.setStep(2);
		// The tab label is the append tab name string followed by the app name in parentheses, and
		// it carries the area value.
		path.addTab(new TabItem(context.getResources().getString(StringRes.append_tab_name) + "(" + appName + ")", area, 0));
		Logger.info("lq", " path = " + path.getPath() + "name = " + appName);
		if(activity!=null){
			UiInstance.getInstance().startActivity(1,
					1, data, path, activity);
		}else{
			UiInstance.getInstance().startActivity(1,
					1, data, path, (Activity) context);
		}
		SearchResultItemListener.findSectionIndex(-1);
	}
	
	/**
	 * Packs the click into a Bundle for KInfocHelper. softId and contentName come from the clicked
	 * app, pageNum is the one-based position, and onClick passes 2 as the action.
	 */
	private void reportStat(int softId, String contentName, int pageNum, int action) {
		Bundle params = new Bundle();
		params.putString("tabname", "n");
		params.putInt("softid", softId);
		params.putInt("area", area == 1 ? 201 : 202);
		params.putString("apppage", contentName);
		params.putString("content1", appName);
		params.putString("content2", "n");
		params.putInt("site", pageNum);
		params.putInt("action", action);
		KInfocHelper.reportTabShowBundle(params);
	}

}
