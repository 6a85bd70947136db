/*
 * Backs a list or grid of apps on the app-detail screen. It keeps its own copy of the app list and
 * inflates either a recommendation row (mode 1) or a grid cell (mode 2) for each item. Tapping a
 * row opens the app's detail page through ActionDispatcher, while tapping a row's download button
 * drives DownloadManager2 according to the item's download state. Progress callbacks update
 * matching items in place and redraw the list. Both tap paths send a statistics bundle through
 * StatReporter, tagged with a source id chosen from the display mode.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.IconLocation;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.DownloadManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialog;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;

public class AppDetailAdapter extends AppListAdapter implements AdapterView.OnItemClickListener {
	
    private final Context context;
	private final ArrayList<AppInfo2> items;
	private final int columnCount;
	/**
	 * Starts at construction time, so a click within 500 ms of creating the adapter is also
	 * dropped by the debounce in onClick.
	 */
	private long lastClickTime = System.currentTimeMillis();
	/**
	 * 1 renders recommendation rows and 2 renders grid cells; the value also decides sourceId.
	 */
	private int displayMode = 2;
	private PathTracker reportParams = null;
	private String tabName;
	private int sourceId = 0;//来自recmd 列表--200，grid则3107
	


	public AppDetailAdapter(PopupCallback callback, Context context,int mode, int columnCount,PathTracker params,String tabname) {
	    // The context must be an Activity, since it is cast here and again when opening the detail
	    // page.
	    super.init(callback, null, (Activity) context);
		this.context = context;
		this.items = new ArrayList<AppInfo2>();
		this.columnCount = columnCount;
		this.reportParams = params;
		this.displayMode = mode;
		this.tabName = tabname;
		// Must run after displayMode is assigned, because sourceId is chosen from it.
		refreshSourceId(mode);
	}	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}


	@Override
	public Object getItem(int position) {
		final int count = items.size();
		// Returns null for any position outside 0..size-1, so callers must handle a null item.
		return (count > 0 && count > position && position >= 0) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public void onItemChanged(Object item, int scrollState) {
		
	}


	@Override
	public void onItemChanged(Object item) {
		
	}
	
	@Override
	public void progressListener(int tempprogressdata, String pageName, int appId, int downloadFlag) {
		if (items != null) {
			// Every non-null item is offered the update and updateDownloadProgress decides whether
			// it matches, so several entries for the same app are all updated.
			for (AppInfo2 itemInfo : items) {
				if (itemInfo != null) {
					this.updateDownloadProgress(tempprogressdata, itemInfo,pageName, appId, downloadFlag);
				}
			}
		}
	}
	
	
	public void updateDownloadProgress(final int pregress, AppInfo2 appinfo, String pageName, int appId, int stateode)
    {
		// An item matches by id when appId is not -1, or by package name when pageName is
		// non-empty; for example, appId -1 with pageName equal to the item's package still
		// matches.
		if ((appinfo != null && appId != -1 && appinfo.getId() == appId)
        		|| (pageName != null && pageName.length() > 0 && pageName.equals(appinfo.getPkname())))
        {
            appinfo.setTempprogressdata(pregress);
            appinfo.setDownLoadType(stateode);
            //修正下载过已安装完成，状态为得到安装版本号
            if (stateode == 3){
            	int ver = ScreenUtil.getInstalledVersionCode(appinfo.getPkname(), DaemonApplication.mContext);
                if (appinfo.getVersioncode() < ver)
                {
                    appinfo.setVersioncode(ver);
                }
                if(CConstant.showInstalledToast){
                    BasicActivity.showToast(this.context.getString(StringRes.app_installed_toast, appinfo.getName()), 0);
                }

            }else if (stateode == -2) {
				int ver = ScreenUtil.getInstalledVersionCode(appinfo.getPkname(), DaemonApplication.mContext);
				if (appinfo.getVersioncode() == ver) {
					appinfo.setUpgradeListbean(false);
					appinfo.setDownLoadType(3);
				}
			}
            // Runs once for each matching item.
            this.notifyDataSetChanged();
        }
        return;
    }
	
	public void setAppList(ArrayList<AppInfo2> appInfoList) {

    	// A null or empty list is ignored and leaves the current items on screen.
    	if (appInfoList != null && appInfoList.size() != 0) {
    		items.clear();
    		items.addAll(appInfoList);
    		
    		this.notifyDataSetChanged();
    	}
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AppInfo2 item = (AppInfo2)getItem(position);
		
		ViewHolder holder = null;
		
		// A fresh view stores its holder as the view's tag, and recycled views read it back.
		if (convertView == null) {
			holder = new ViewHolder();
			
			if (displayMode == 1) {
				convertView = View.inflate(this.context, LayoutIds.appdetail_recmd_app_view, null);
				holder.recmdView = (AppdetailRecmdAppView)convertView;
				// In row mode the download button is the click target; it carries the item, its
				// position, the type marker under key -1 and the holder, all of which onClick
				// reads back.
				holder.container = holder.recmdView.getDownloadButton();
				holder.container.setTag(-1,"AppRecmdView");
				holder.recmdView.setPosition(this.columnCount);
				holder.container.setTag(IdRes.tag_app_info, item);
				holder.container.setTag(IdRes.tag_position, new Integer(position));

				holder.container.setTag(holder);		

				holder.container.setOnClickListener(this);	
			}else if (displayMode == 2) {
				convertView = View.inflate(this.context, LayoutIds.app_grid_item_view, null);
				holder.gridItem = (AppGridItemView)convertView;
				holder.gridItem.setPosition(this.columnCount);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (item != null) {
			if (displayMode == 1) {
				
				holder.recmdView.bindApp(item);
				// Tags are rewritten on every bind because a recycled button still carries the
				// previous item and position.
				holder.container.setTag(IdRes.tag_app_info, item);
				holder.container.setTag(IdRes.tag_position, new Integer(position));
				
			}else if (displayMode == 2) {
				// Grid cells are bound with the host view and tracking params, plus sourceId for
				// reporting.
				holder.gridItem.bindApp(item, true, hostView, reportParams);
				holder.gridItem.setSourceId(sourceId);
			}
		}
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int pos, long id) {
		
		Object obj = getItem(pos);
    	if(obj != null && obj instanceof AppInfo2){
    		final AppInfo2 itemAppInfo = (AppInfo2)obj;
    		// Packs the tapped app into an AppDetailInfo, with the app id as item type, the
    		// 1-based position as total and the source id as flags.
    		AppDetailInfo detailInfo = new AppDetailInfo();
    		detailInfo.setHeadline(itemAppInfo.getCatalog());
    		detailInfo.setItemType(itemAppInfo.getId());
    		detailInfo.setTotal(pos+1);
    		detailInfo.setRank(1);
    		detailInfo.setTitle(itemAppInfo.getName());
    		detailInfo.setVersion("");
    		detailInfo.setDownloadUrl("");
    		detailInfo.setFlags(sourceId);//来自列表和grid 
    		detailInfo.setExtraText(this.tabName);
    		detailInfo.setExtraUrl("n");
    		
    		// A new tracker takes reportParams' values, so action 24 is set on it rather than on
    		// the shared params.
    		PathTracker action = new PathTracker();
    		action.copyFrom(reportParams);
    		action.setAction(24);
    		
    		ActionDispatcher.getInstance().dispatch(1, 1, detailInfo,action,(Activity)context);
    		
    		// The reported site is pos+3 with action 2, so the first row (pos 0) reports site 3.
    		sendReport(itemAppInfo.getId(),itemAppInfo.getName(), pos+3, 2, sourceId);
    	}
	}
	
	
	@Override
	public void onClick(View v) {
		// A click within 500 ms of the last accepted one is dropped: clicks at 1000 and 1400 ms
		// keep only the first. The lock makes the check and the update one step.
		synchronized (this) {
			long currTime = System.currentTimeMillis();
	        if ((currTime - lastClickTime) <= 500) {
	            return;
	        }

	        lastClickTime = currTime;
		}
		
		BasicActivity.hideInputMethod(context, v);
		final AppInfo2 itemInfo = (AppInfo2) v.getTag(IdRes.tag_app_info);
		
		PathTracker action = reportParams.copyOf(reportParams);
		
		String type = (String)v.getTag(-1);
		
		// Upgrade entries get item action 5 and report action 11; plain downloads get 3 and 9.
		if (itemInfo.isUpgradeListbean()) {
			itemInfo.setAction(5);

			if (action != null) {
				action.setAction(11);
			}
		} else {
			itemInfo.setAction(3);

			if (action != null) {
				action.setAction(9);
			}

		}
		
		
		
		ViewHolder tmpHolder = (ViewHolder)v.getTag();
		
		// The position comes from the tag written in getView, and the item stores it 1-based.
		final int postion = ((Integer) v.getTag(IdRes.tag_position)).intValue();
		
		itemInfo.setTab1(action.getTab1());
		itemInfo.setPath(action.getPath());
		itemInfo.setPosition(postion + 1);

		AppTrackingBean baseBean = new AppTrackingBean();
		// A view marked MyAppendView reports area 202, with content1 taken from tag -2 or n when
		// that is empty; every other view reports area 1000.
		if(!StringUtil.isBlank(type) && "MyAppendView".equals(type)){
			String content1 = (String)v.getTag(-2);

			if(TextUtils.isEmpty(content1)){
				content1 = "n";
			}

			baseBean.setArea(202);
			baseBean.setContent1(content1);
			baseBean.setSite(itemInfo.getPosition());

		}else{
			baseBean.setArea(1000);
			baseBean.setContent1("n");
			baseBean.setSite(itemInfo.getPosition());
		}

		baseBean.setContent2("n");			
		baseBean.setApppage("n");
		itemInfo.setReportData(baseBean);
		
        // The download time is stored in whole seconds.
        itemInfo.setDownloadTime(System.currentTimeMillis()/1000);
		
		// Branches on the download state: 0 starts, 1 pauses, 2 installs, 3 installs only when the
		// package is absent, and -2 upgrades.
		if (itemInfo.getDownLoadType() == 0) {
			DownloadManager2.getInstance().startDownload(itemInfo);
		} else if (itemInfo.getDownLoadType()==1) {
			 DownloadManager2.getInstance().pauseDownload(itemInfo, null, null, null);
		} else if (itemInfo.getDownLoadType() == 2) { 
			// Upgrade items with signature type 1 or 2 first show a confirmation dialog whose text
			// depends on the type; all other items install directly.
			if (itemInfo.getSignatureType() == 1 && itemInfo.isUpgradeListbean()) {
			    UpgradeDialog.show(itemInfo, StringRes.signature_type1_install_tip,StringRes.install_tip_ok, StringRes.install_tip_cancel, null,null,null,action, new DownloadCallback(this, itemInfo,context));
			} else if (itemInfo.getSignatureType() == 2 && itemInfo.isUpgradeListbean()) {
				UpgradeDialog.show(itemInfo, StringRes.signature_type2_install_tip,StringRes.install_tip_ok, StringRes.install_tip_cancel, null,null,null,action, new DownloadCallback(this, itemInfo,context));
			} else {
				 // The icon location comes from the row holder and may be null.
				 DownloadManager2.getInstance().installApp(context, itemInfo,false,true,hostView,getIconLocation(tmpHolder!=null?tmpHolder:null),new DownloadCallback(this, itemInfo,context),true);
			}
		} else if (itemInfo.getDownLoadType() == 3) {
			if (!AppInstallChecker.isInstalled(itemInfo.getPkname(), context)) {
				 DownloadManager2.getInstance().installApp(context, itemInfo,false,true,hostView,getIconLocation(tmpHolder!=null?tmpHolder:null),new DownloadCallback(this, itemInfo,context),true);
			}
		} else if (itemInfo.getDownLoadType() == -2) {
			if (itemInfo.getSignatureType() == 1 && itemInfo.isUpgradeListbean()) {
				// Each upgrade path first refuses an app whose minimum SDK is above the device's
				// and shows a toast instead.
				if (itemInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion() ) {
					Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
				}else{
		            action.setAction(11);
					UpgradeDialog.show(itemInfo, StringRes.signature_type1_update_tip, StringRes.update_tip_ok,StringRes.update_tip_cancel, hostView,getIconLocation(tmpHolder!=null?tmpHolder:null),null,action,new DownloadCallback(this, itemInfo,context));
				}
			} else if (itemInfo.getSignatureType() == 2 && itemInfo.isUpgradeListbean()) {
				if (itemInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion() ) {
					Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
				}else{
		            action.setAction(11);
					UpgradeDialog.show(itemInfo, StringRes.signature_type2_update_tip, StringRes.update_tip_ok,StringRes.update_tip_cancel, hostView,getIconLocation(tmpHolder!=null?tmpHolder:null),null,action,new DownloadCallback(this, itemInfo,context));
				}
			} else {
				 if (itemInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion() ) {
				 	Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
				 }else{
					if (action != null) {
						// For a plain upgrade, stat info is filled only if absent, then the item
						// is marked action 7 and area 200 and handed to startUpdate.
						updateReportAction(itemInfo, action);
					}
					if (itemInfo.statInfo == null) {
						this.fillStatInfo(itemInfo, columnCount);
					}
					itemInfo.setAction(7);
					itemInfo.setStatArea(200);
					DownloadManager2.getInstance().startUpdate(itemInfo, hostView,getIconLocation(tmpHolder!=null?tmpHolder:null),new DownloadCallback(this, itemInfo,context));
				 }
			}
			if(itemInfo.isUpgradeListbean()){
			}
		} else if(itemInfo.getDownLoadType() == 9 && !AppUpgradeHelperActivity.isStarted
				|| itemInfo.getDownLoadType() != 11){
		}
		
		// Every accepted click, whatever the state, reports site position+3, action 37 and area
		// 200.
		sendReport(itemInfo.getId(),itemInfo.getName(), postion+3, 37, 200);
		
		return;
	}
	
	/**
	 * Chooses sourceId from displayMode; any other mode keeps the current value.
	 */
	public void refreshSourceId(int position) {
		if (displayMode == 1) {
			sourceId = 200;
		} else if (displayMode == 2) {
			sourceId = 3107;
		}
	}
	
	/**
	 * Only row holders have an icon. The result records the icon's on-screen position, size and
	 * drawable for the install and update calls, and is null for grid holders or a missing icon.
	 */
	private IconLocation getIconLocation(ViewHolder holder) {
		IconLocation result = null;
		if (holder != null && holder.recmdView != null) {
			AppIconImageView icon = holder.recmdView.iconView;
			final int[] LOCATION = new int[2];
			if (icon != null) {
				icon.getLocationOnScreen(LOCATION);
				result = new IconLocation(LOCATION[0], LOCATION[1], icon.getWidth(), icon.getHeight(), icon.getDrawable());
			}
		}
		
		return result;
	} 
	
	private void updateReportAction(AppInfo2 appInfo,PathTracker action) {
		if (action != null) {
			if (appInfo.isUpgradeListbean()) {
				action.setAction(11);
			} else {
				action.setAction(9);
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Fields with no value are sent as n; content1 is the tab name, or n when none is set.
	 */
	private void sendReport(int softId, String apppage, int postion, int action,int area) {
		Bundle bun = new Bundle();
		bun.putString("tabname", "n");
		bun.putInt("softid", softId);
		bun.putInt("area", area);
		bun.putString("apppage", apppage);
		bun.putString("content1", tabName == null ? "n" : tabName);
		bun.putString("content2", "n");
		bun.putInt("site", postion);
		bun.putInt("action", action);

		StatReporter.report(bun);
	}
}
