/*
 * Supplies app recommendation cards to a search list and handles taps on them. getView builds or
 * reuses a card and tags its progress button with the app, the row position and the holder, so the
 * shared onClick can recover them later. A row tap opens the app detail page, either on the tab's
 * fragment stack or as an activity. A button tap picks an action from the app's download type:
 * cancel, download, launch or show an upgrade signature dialog. Both kinds of tap send a stat
 * whose area and content1 come from setAreaInfo, and progressListener writes download progress and
 * state back into the matching item.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSummaryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MainTabSwitcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendationAdapter extends ListBaseAdapter {
	private String label;
	private PathTracker tracker;
	private boolean recommendActive = false;
	/**
	 * Stays -1 until setCardPosition is called; passed to each newly created card view and to
	 * loadDetail.
	 */
	private int cardPosition = -1;
	private int sourceType;
	private List<Integer> pendingIds = new ArrayList<Integer>();
	private String contentTag;
	/**
	 * Must be an Activity, because the constructor and the navigation code cast it.
	 */
	protected Context context;
	/**
	 * Set only by setAreaInfo; used as the stat area for row taps and for button taps outside
	 * MyAppendView.
	 */
	private int area;
	/**
	 * Written only by onScroll: true while the list shows its first row at the top.
	 */
	private boolean idle = false;
	
	/**
	 * The context is cast to Activity before anything else, so passing a non-Activity context
	 * throws; recommendActive is read only when the host is a MainTabActivity.
	 */
	public SearchRecommendationAdapter(Context context, PathTracker tracker,PopupWindowHost popupWindowHost,MainTabSwitcher tabSwitcher, int sourceType) {
		attach(popupWindowHost, tabSwitcher, (Activity)context);
        this.context = context;
        this.tracker = tracker;
        this.sourceType = sourceType;
        if (this.context instanceof MainTabActivity) {
            recommendActive = ((MainTabActivity)this.context).isRecommendActivityActived();
        }
    }
	
	public void setCardPosition(int position) {
		cardPosition = position;
	}

	/**
	 * The tags set here are the contract with onClick: app under app_item_tag, row index under
	 * position_tag, holder as the plain tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo app = (AppInfo) getItem(position);
		SearchRecommendationViewHolder holder;
		if (convertView == null) {
			SearchRecommendationCardItemView cardItemView = new SearchRecommendationCardItemView(context);
			convertView = cardItemView;
			cardItemView.setPosition(cardPosition);
			holder = new SearchRecommendationViewHolder();
			holder.cardView = cardItemView;
			holder.cardView.bind(app, scrollable);
			holder.itemView = holder.cardView.getProgressButton();
			holder.itemView.setTag(IdRes.app_item_tag, app);
			// Stored 0-based here; onClick adds 1 so reported sites start at 1.
			holder.itemView.setTag(IdRes.position_tag, new Integer(position));
			holder.itemView.setTag(holder);
			holder.itemView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (SearchRecommendationViewHolder)convertView.getTag();
		}
		
		// Binding runs for recycled views as well, so a reused card shows the current app; the
		// progress button may be a different view after binding, so its tags and listener are set
		// again.
		holder.cardView.bind(app, scrollable);
		holder.itemView = holder.cardView.getProgressButton();
		holder.itemView.setTag(IdRes.app_item_tag, app);
		holder.itemView.setTag(IdRes.position_tag, new Integer(position));
		holder.itemView.setTag(holder);
		holder.itemView.setOnClickListener(this);
		
		return convertView;
	}
	
	/**
	 * The row id, not the adapter position, is used as the item index; position only becomes the
	 * reported site.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id >= -1) {
            int index = (int)id;
            AppInfo app = (AppInfo) getItem(index);
            if (app != null) {
                /*必须*/
                openAppDetail(index, app);
                
                if (app instanceof AppSummaryBean)
                {
                    // A score of 1 reports action 3 and any other score reports 2; items that are
                    // not AppSummaryBean open the detail page without a report.
                    if (((AppSummaryBean)app).getScore() == 1)
                    {
                        reportEvent(area, app.getId(), contentTag,app.getName(), position, 3);
                    }else
                    {
                        reportEvent(area, app.getId(), contentTag,app.getName(), position, 2);
                    }
                }
            }
        }
    }
	
	/**
	 * Call before any tap, because every later report and detail request reads these two values.
	 */
	public void setAreaInfo(int area, String recommedtag){
		this.area = area;
		this.contentTag = recommedtag;
	}
	
	/*跳转详情页*/
    private void openAppDetail(int position, AppInfo app) {
        AppDetailData data = new AppDetailData();
        data.setAppId(app.getId());
        data.setCatalog(app.getCatalog());
        data.setDownloadType(app.getDownLoadType());
        // Detail pages count positions from 1, so row 0 becomes position 1.
        data.setPosition(position + 1);
        data.setSourcePage(15);
        data.setAppName(app.getName());
        data.setDownloadRank(app.getDownloadRankInt());
        data.setLastUpdateTime(app.getLastUpdateTime());
        data.setVersion(app.getVersion());
        data.setSize(String.valueOf(app.getSize()));
        data.setPatchSize(String.valueOf(app.getPatchSize2()));
        data.setArea(area);
        data.setContent1(contentTag);
        data.setAppPage("n");

        // getParent is non-null when this activity is embedded in another one; the detail activity
        // is then started from that parent.
        Activity parent = ((Activity) context).getParent();
        if(tracker != null)
        {
        	Logger.debug("path", "adapter click--->" + tracker.getPath());
            tracker.setAction(2);
        }
                        
        //tab内跳转由tab内栈控制
        if(context instanceof MainTabActivity)
        {
	        FragmentStackManager stackManager = UiInstance.getInstance().getViewControl((Activity)context);
	        if(stackManager != null)
	        {
	        	stackManager.pushAppFragment(app.getId());
	        }
        }else if(parent != null) {
            UiInstance.getInstance().startActivity(1, 1, data, tracker, parent);
        } else {
            UiInstance.getInstance().startActivity(1, 1, data, tracker, (Activity)context);
        }

        SearchResultItemListener.findSectionIndex(-1);
    }

    /*按钮点击*/
    @Override
    public void onClick(View view) {
    	BasicActivity.hideInputMethod(context, view);
        AppInfo app = (AppInfo) view.getTag(IdRes.app_item_tag);
        // A copy is used so the MyAppendView tab items below do not build up on the adapter's
        // shared tracker; this.tracker must be non-null here.
        PathTracker tracker = this.tracker.copy(this.tracker);
        // View tags under keys -1 and -2 mark a button that belongs to MyAppendView and carry its
        // category tag.
        String tag = (String) view.getTag(-1);
        if(!StringUtil.isBlank(tag) && "MyAppendView".equals(tag))
        {
	        tracker.addItem(new TabItem(context.getResources().getString(StringRes.append_view_title) +"("+label+")", 11, 0));
	        tracker.addItem(new TabItem(app.getName(), 11, 0));
        }

        // Upgrade items get app action 5 and tracker action 11; all other items get 3 and 9.
        if (app.isUpgradeListbean())
        {
            app.setAction(5);

            if(tracker != null)
                tracker.setAction(11);
        }else
        {
            app.setAction(3);

            if(tracker != null)
                tracker.setAction(9);
        }
        SearchRecommendationViewHolder holder = (SearchRecommendationViewHolder) view.getTag();
        int position = (Integer) view.getTag(IdRes.position_tag);
        app.setTab1(tracker.getTab());
        app.setPath(tracker.getPath());
        app.setPosition(position + 1);
        app.setDownloadTime(System.currentTimeMillis() / 1000);
        ReportData reportData = new ReportData();
        //MyAppendView的数据：area=202 content1=视图附带的分类tag
        if(!StringUtil.isBlank(tag) && "MyAppendView".equals(tag))
        {
            String tag2 = (String) view.getTag(-2);
            tag2 = TextUtils.isEmpty(tag2)? "n" : tag2;
            reportData.setArea(202);
            reportData.setContent1(tag2);
            reportData.setSite(app.getPosition());
        }else
        {
	        reportData.setArea(area);
	        reportData.setContent1(contentTag);
	        reportData.setSite(app.getPosition());
        }
        reportData.setContent2("n");
        reportData.setApppage("n");
        app.setReportData(reportData);

        // sTag is the action code sent in the final report: 0 for type 0 and for type 1, 9 for
        // type 2, 11 for type 3, 10 or 8 for type -2, and 12 for type 9 unless
        // AppUpgradeHelperActivity is already started. For example, a type 3 app reports 11.
        int sTag = 0;
        if (app.getDownLoadType() == 0)
        {
            DownloadManager.getInstance().cancelDownload(app);
            sTag=0; 
        } else if (app.getDownLoadType() == 1) {
            DownloadManager.getInstance().startAppDownloadWithPopup(app, null, null, null);
        } else if (app.getDownLoadType() == 2) {
            sTag=9;  
            // For upgrade items of signature type 1 or 2 that are already downloaded, a dialog is
            // shown instead of starting the install task.
            if (app.getSignatureType() == 1 && app.isUpgradeListbean())
            {
                UpgradeDialogHelper.showDialogForApp(app, StringRes.upgrade_signature_one_downloaded,
                		StringRes.downloaded_dialog_positive, 
                		StringRes.downloaded_dialog_negative,
                        null, null, null, tracker, new ListItemCallback(this, app, context));
            } else if (app.getSignatureType() == 2 && app.isUpgradeListbean())
            {
                UpgradeDialogHelper.showDialogForApp(app, StringRes.upgrade_signature_two_downloaded,
                		StringRes.downloaded_dialog_positive,
                		StringRes.downloaded_dialog_negative,
                        null, null, null, tracker, new ListItemCallback(this, app, context));
            }else {
            	DownloadManager.getInstance().startDownloadTask(context,
                        app, false, true, listener, buildLocation(holder), new ListItemCallback(this, app, context), true);
            }
        } else if (app.getDownLoadType() == 3)
        {
        	// Only when the package cannot be launched is a download task started in its place.
        	if(!AppInstallHelper.launchApp(app.getPkname(), context)){
	            DownloadManager.getInstance().startDownloadTask(context,
	                    app, false, true, listener, buildLocation(holder), new ListItemCallback(this, app, context), true);
        	}
        	sTag=11; 
        }  else if (app.getDownLoadType() == -2) {
        	// An SDK version that is too low shows a toast and nothing else, but sTag is still set
        	// below, so the attempt is reported.
        	if (app.getSignatureType() == 1 && app.isUpgradeListbean())
        	{
		        if(app.getmMinsdkVersion() > SystemInfo.getSdkVersion())
			    {
			        Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
			    }else
			    {
	                if(tracker != null)
	                    tracker.setAction(11);
	                
	                UpgradeDialogHelper.showDialogForApp(app, StringRes.upgrade_signature_one_message,
	                		StringRes.upgrade_dialog_positive, 
	                		StringRes.upgrade_dialog_negative,
	                		listener, 
	                		buildLocation(holder),
	                        null, tracker, new ListItemCallback(this, app, context));
	        	}
                sTag = app.isUpgradeListbean() ? 10 : 8;
            }else if (app.getSignatureType() == 2 && app.isUpgradeListbean())
            {
                if(app.getmMinsdkVersion() > SystemInfo.getSdkVersion())
			    {
			        Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
			    }else
			    {
	                if(tracker != null)
	                    tracker.setAction(11);
	                
	                UpgradeDialogHelper.showDialogForApp(app,
	                		StringRes.upgrade_signature_two_message, 
	                		StringRes.upgrade_dialog_positive, 
	                		StringRes.upgrade_dialog_negative,
	                		listener, 
	                		buildLocation(holder),
	                        null, tracker, new ListItemCallback(this, app, context));
	    		}
                sTag = app.isUpgradeListbean() ? 10 : 8;
            }
            else
            {
                if(app.getmMinsdkVersion() > SystemInfo.getSdkVersion())
			    {
			        Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
			    }else
			    {
	                if(tracker != null)
	                {
	                	if(app.isUpgradeListbean())
	                		tracker.setAction(11);
	                	else
	                		tracker.setAction(9);
	                }
	                    
	                // Items without children get their detail loaded before the download starts.
	                if(app.children == null)
	                {
	                    loadDetail(app, cardPosition);
	                }
	                DownloadManager.getInstance().startAppDownloadWithPopup(app, listener, buildLocation(holder), new ListItemCallback(this, app, context));
                }
                sTag = app.isUpgradeListbean() ? 10 : 8;
            }
        }else if (app.getDownLoadType() == 9)
        {
            if(!AppUpgradeHelperActivity.isStarted)
            {
            	sTag = 12;
            }
        }
        
        // Read again because the earlier tag2 only exists inside the ReportData branch.
        String tag2 = (String) view.getTag(-2);
        if(!StringUtil.isBlank(tag) && "MyAppendView".equals(tag))
        {
            reportEvent(202, app.getId(), tag2,app.getName(), app.getPosition(), sTag);
        }else
        {
            //状态统计汇报
            reportEvent(area, app.getId(), contentTag,app.getName(), app.getPosition(), sTag);
        }
    }
    
    /**
     * Gives the screen position, size and current bitmap of the card for the download animation;
     * returns null when the holder or its card view is missing.
     */
    private AnimationParam buildLocation(SearchRecommendationViewHolder holder)
    {
        AnimationParam param = null;
        if(holder != null)
        {
	        AppCardViewNew cardView = holder.cardView.getCardView();
	        int [] location = new int [2];
	        if(cardView != null)
	        {
	        	cardView.getLocationOnScreen(location);
	        	param = new AnimationParam(location[0], location[1], cardView.getWidth(), cardView.getHeight(), cardView.getCurrentBitmap());
	        }
        }
        return param;
    }

    /**
     * Adds each item flagged as an upgrade to upgradeItems; handleItem clears the list first, so
     * items are not added twice.
     */
    private void collectUpgradable(ArrayList<Object> data) {
        int i = 0;        
        if (data != null && this.upgradeItems != null) {
            for (i = 0; i < data.size(); i++) {
                AppInfo item = (AppInfo) this.items.get(i);
                if (item.isUpgradeListbean()) {
                    this.upgradeItems.add(item);
                }
            }
        }
    }
	
	/**
	 * Replaces the whole item list, rebuilds the upgrade subset and redraws the list.
	 */
	@Override
	public void handleItem(Object data) {
		this.items = (ArrayList) data;
		this.upgradeItems.clear();
		collectUpgradable(this.items);
		Logger.debug("SearchRecommendationNormalAppAdapter", "getView position notifyDataSetChanged........");
        notifyDataSetChanged();
	}

	   @Override
	    public void progressListener(int progress, String pkg, int appId, int plate) {
	        AppInfo data = null;
	        if (this.items != null) {
	            for (Object item : this.items) {
	                if (item == null) {
	                    continue;
	                }
	                if ((item != null && appId != -1 && ((AppInfo)item).getId() == appId) 
	                        || (pkg != null && pkg.length() > 0 && pkg.equals(((AppInfo)item).getPkname()))) {
	                    data = (AppInfo)item;
	                    break;
	                }
	                    ArrayList<AppInfo> children = ((AppInfo)item).children;
	                    if (children != null && children.size() > 0) {
	                        for (int i = 0; i < children.size(); i++) {
	                            AppInfo child = children.get(i);
	                            
	                            if ((child != null && appId != -1 && child.getId() == appId) 
	                                    || (pkg != null && pkg.length() > 0 && pkg.equals(child.getPkname()))) {
	                                data = child;
	                                break;
	                            }
	                        }
	                    }
	            }
	
	            if (data != null) {
	                data.setTempprogressdata(progress);
	                data.setDownLoadType(plate);
	                // Plate 3 means installed: a lower stored version code is raised to the
	                // installed code, and a toast is shown only on rooted devices.
	                if (plate == 3) {
	                    int code = UiUtil.getVersionCode(data.getPkname(), DaemonApplication.mContext);
	                    /**APP下载完成后，版本号不一致的时候，更新版本号 */
	                    if(data.getVersioncode() < code)
	                        data.setVersioncode(code);
	                    if(AppConfig.isGetRoot())
	                        BasicActivity.showToast(context.getString(StringRes.app_installed_toast, data.getName()), 0);
	                } else if(plate == -2) {
	                    int code = UiUtil.getVersionCode(data.getPkname(), DaemonApplication.mContext);
	                    if(data.getVersioncode() == code)
	                    {
	                        data.setUpgradeListbean(false);
	                        data.setDownLoadType(3);
	                    }else if(code == -1 && data.getVersioncode() > 0)
	                    {
	                        data.setUpgradeListbean(false);
	                        data.setDownLoadType(-2);
	                        data.setSignatureType(-1);
	                    }
	                }
	                // No redraw happens while the app detail page is on top.
	                if(!UiInstance.getInstance().isAppDetailOnTop())
	                    notifyDataSetChanged();
	            }
	        }
	    }
	   
	    /**
	     * Sets idle to true only while the first visible row is row 0.
	     */
	    @Override
	    public void onScroll(AbsListView view,  
	            int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	        if (firstVisibleItem == 0) {
	            if (idle == false) {
	                idle = true;
	            }
	        } else {
	            idle = false;
	        }
	    }

	    /**
	     * Puts the arguments into stat fields: edition goes to content1 and language to apppage,
	     * while tabname and content2 are always "n". Callers pass the app name as language.
	     */
	    private void reportEvent(int area, int softid, String edition, String language, int site,  int action)
	    {
	        String tabName = "n";
	        String apppage = language;
	        String content2 = "n";
	        sendReport(tabName, area, softid, edition, content2, apppage, site, action);
	    }
	    
	    private Bundle statBundle = null;
	    /**
	     * A single Bundle is reused and overwritten on each call; any null string is sent as "n".
	     */
	    private void sendReport(String tabName, int area, int softid, String edition, String content2, String apppage, int site, int action)
	    {
	        if(statBundle == null)
	            statBundle = new Bundle();
	        statBundle.putString("tabname", tabName == null? "n" : tabName);
	        statBundle.putInt("area", area);
	        statBundle.putInt("softid", softid);
	        statBundle.putString("content1", edition==null? "n" : edition);
	        statBundle.putString("content2", content2==null? "n" : content2);
	        statBundle.putString("apppage", apppage==null? "n" : apppage);
	        statBundle.putInt("site", site);
	        statBundle.putInt("action", action);
	        
	        KInfocHelper.reportTabShowBundle(statBundle);
	    }
}
