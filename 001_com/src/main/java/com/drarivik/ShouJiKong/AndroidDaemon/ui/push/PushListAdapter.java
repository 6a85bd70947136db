/*
 * Adapter for a push app list in which row 0 uses a PushListTemplateTopItemView and every other
 * row uses a NormalAppItemView. Rows whose AppInfo has children also get a MyAppendView of extra
 * apps. getView stores the AppInfo, its position and the row holder as tags on each row's button.
 * onClick reads those tags back, picks a download, upgrade, launch or remove step, and sends one
 * report through reportAction. handleItem replaces the list and addItems extends it; both rebuild
 * upgradeItems from the AppInfo entries marked as upgrade-list beans.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MyAppendView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.List;

public class PushListAdapter extends ListBaseAdapter {
   
    /**
     * Host given to attach and passed on to the download tasks and upgrade dialogs started from
     * row buttons.
     */
    private PopupWindowHost topTenList = null;    
    /**
     * 上报用到的字段
     */
    private List<Integer> reportedIds = new ArrayList<Integer>(); 
    /**
     * Set through findSectionIndex and passed to loadDetail when a clicked item has no children
     * list; it stays -1 until set.
     */
    private int currentPosition = -1;
    /**
     * Starts at construction time, so onClick also ignores a click that comes within 500 ms of the
     * adapter being created.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Content and area reported for ordinary clicks and item clicks. Callers change them through
     * setContent1 and setArea, and append-view clicks use 202 and their own tag instead.
     */
    private String content1 = "n";
    private int area = 600;
    private Context context;
    private static final String logTag = PushListAdapter.class.getSimpleName();
    private PathTracker tracker;
    /**
     * Name of the last row bound through a reused NormalItemHolder. It goes into the append tab
     * label built in onClick.
     */
    private String lastAppName;

    public PushListAdapter(Context context, PathTracker tracker,
            PopupWindowHost topTenList) {

        this.context = context;
        this.topTenList = topTenList;
        this.tracker = tracker;
        // The context must be an Activity, because this cast and the one in onItemClick throw
        // ClassCastException otherwise.
        attach(topTenList, null, (Activity) context);
    }
    
    public void findSectionIndex(int index) {
        currentPosition = index;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	AppInfo item = (AppInfo)getItem(position);
        View view = convertView;
        NormalItemHolder holder = null;
        TopItemHolder topHolder = null;
        if (view == null) { 
            if (position == 0) {
                topHolder = new TopItemHolder();
                topHolder.itemView = new PushListTemplateTopItemView(context);
                topHolder.itemView.bindData(item, scrollable);
                view = topHolder.itemView;               
                view.setTag(topHolder);
            } else {
                holder = new NormalItemHolder();
                holder.itemView = new NormalAppItemView(context);
                holder.itemView.bind(item, scrollable);                
                view = holder.itemView;
                view.setTag(holder);
                bindAppendRow(holder, item);
            }
        } else {         
            Object tag = view.getTag();            
            if (position == 0) {
                if (tag instanceof TopItemHolder) {
                    topHolder = (TopItemHolder) view.getTag();
                    topHolder.itemView.bindData(item, scrollable);                    
                } else {
                    topHolder = new TopItemHolder();
                    topHolder.itemView = new PushListTemplateTopItemView(context);
                    topHolder.itemView.bindData(item, scrollable);
                    view = topHolder.itemView;
                    view.setTag(topHolder);
                }
            } else {
                if (tag instanceof NormalItemHolder) {
                    holder = (NormalItemHolder) view.getTag();
                    holder.itemView.bind(item, scrollable);
                    bindAppendRow(holder, item);
                    lastAppName = item.getName();
                } else {
                    holder = new NormalItemHolder();
                    holder.itemView = new NormalAppItemView(context);
                    holder.itemView.bind(item, scrollable);
                    bindAppendRow(holder, item);
                    view = holder.itemView;
                    view.setTag(holder);                    
                }
            }
        }
        // Button tags are set on every call, for fresh and recycled views alike, so a recycled
        // button always carries the current item and position. The unkeyed setTag(holder) is what
        // onClick tests with instanceof to tell a normal row from the top row.
        if (position == 0) {
            topHolder.button = topHolder.itemView.getDownloadButton();           
            topHolder.button.setTag(IdRes.tag_app_item, item);
            topHolder.button.setTag(IdRes.tag_position, new Integer(position));
            topHolder.button.setTag(topHolder);
            topHolder.button.setOnClickListener(this);  
            topHolder.itemView.setSeparatorVisibility(position);
        } else {
            holder.button = holder.itemView.getProgressButton();
            holder.button.setTag(IdRes.tag_app_item, item);
            holder.button.setTag(IdRes.tag_position, new Integer(position));
            holder.button.setTag(holder);
            holder.button.setOnClickListener(this);
            holder.itemView.setDividerVisible(position);
        }
        return view;
    }
    
    /**
     * Sets up the append view of a normal row whose item has children, or hides the description.
     */
    private void bindAppendRow(NormalItemHolder holder, AppInfo item) {
        // An item with a null or empty children list only gets its description hidden and sends no
        // report.
        if (item.children != null && item.children.size() > 0) {
            holder.itemView.setDescVisible(true);
            PathTracker newtracker = TabItem.copyTracker(tracker);
            // A recycled row that already holds an append view has it rebound, so a second append
            // view is not added.
            if (holder.itemView.hasAppendView()) {
                holder.itemView.bindAppendView(item.children, item.getName(), this, newtracker);
            } else {
                MyAppendView view1 =  new MyAppendView(context, 19);
                view1.bindChildren(item.children, item.getName(), this, newtracker);
                holder.itemView.addAppendView(view1);
            }
            // report each item's append view only once
            if (!reportedIds.contains(item.getId())) {
                reportedIds.add(item.getId());
                // Arguments in reportAction order are id 0, name n, area 202, the item's name as
                // content1, site 0 and action 1. This is sent once per item id while reportedIds
                // exists.
                reportAction(0, "n", 202, item.getName(), 0, 1);
            }
        } else {
            holder.itemView.setDescVisible(false);
        }
    }

    /**
     * Appends to items, and the new maps are dropped if items is null. It then clears upgradeItems
     * and rebuilds it from the whole list rather than only the new entries, so no upgrade item is
     * counted twice.
     */
    public void addItems(ArrayList<AppInfo> maps) {
        if (items != null) {
            items.addAll(maps);
        }
        if (upgradeItems != null) {
            upgradeItems.clear();
        }
        collectUpgradeItems(items);
        notifyDataSetChanged();
    }
    
    @Override
    public void progressListener(int progress, String pkgname, int id,
            int state) {
        
    }
    
    @Override
    public void handleItem(Object result) {
        // Replaces the whole list. Entries must be AppInfo or null, because collectUpgradeItems
        // casts each non-null one.
        items = (ArrayList<Object>) result;
        Logger.debug(logTag,"getView position notifyDataSetChanged........");
        if (upgradeItems != null) { 
            upgradeItems.clear();
        }
        collectUpgradeItems(items);      
        notifyDataSetChanged();
    }
    
    /**
     * Handles the download button of a row and the entries of an append view. It reads the item
     * and position tags, fills tracking and ReportData on the AppInfo, and runs the step chosen by
     * download type and signature type. It ends with one reportAction call that carries the chosen
     * action code.
     */
    @Override
    public void onClick(View v) {    
        // ignore clicks that follow each other within 500 ms
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            // Ignored clicks return before lastClickTime changes. For example, after an accepted
            // click at 1000 ms, a click at 1400 returns here and one at 1600 is accepted.
            if ((currentTime - lastClickTime) <= 500) {
                return;
            }
            lastClickTime = currentTime;
        }
        BasicActivity.hideInputMethod(context, v);
        AppInfo cb = (AppInfo) v.getTag(IdRes.tag_app_item);
        
        // The tag under key -1 marks views from a MyAppendView. For those, two tabs are added: the
        // append label with lastAppName in brackets, then the clicked app's name.
        String strTag = (String) v.getTag(-1);
        PathTracker newtracker = TabItem.copyTracker(tracker);  
        if (!StringUtil.isBlank(strTag) && "MyAppendView".equals(strTag)) {
            newtracker.addTab(
                    new TabItem(context.getResources().getString(StringRes.append_tab_label) + "(" + lastAppName + ")", 19, 0));
            newtracker.addTab(new TabItem(cb.getName(), 19, 0)); 
        }
        // The stored position is 0-based and is incremented before setPosition, so a click on row
        // 0 records site 1.
        int pos = (Integer) v.getTag(IdRes.tag_position);

        // Upgrade-list items get action 5 and page type 11; all other items get action 3 and page
        // type 9.
        if (cb.isUpgradeListbean()) {
            cb.setAction(5);
            newtracker.setPageType(11);
        } else {
            cb.setAction(3);
            newtracker.setPageType(9);
        }
        cb.setTab1(newtracker.getTab());
        cb.setPath(newtracker.getPath());
        pos++;
        cb.setPosition(pos);
        // Download time is stored in seconds.
        cb.setDownloadTime(System.currentTimeMillis() / 1000);
        // Stays 0 for download types not handled below and for the signature-type 1 path of type
        // -2, and is reported as it stands.
        int action = 0;
               
        ReportData reportData = new ReportData();
        if (!StringUtil.isBlank(strTag) && "MyAppendView".equals(strTag)) {
            // The tag under key -2 carries the append view's content value, and n is used when it
            // is missing or empty.
            String tag = (String) v.getTag(-2);
            if (TextUtils.isEmpty(tag)) {
                tag = "n";
            } 
            reportData.setArea(202);
            reportData.setContent1(tag);
        } else {
            reportData.setArea(area);
            reportData.setContent1(content1);
        }      
        reportData.setContent2("n");
        reportData.setApppage("n");
        reportData.setSite(cb.getPosition());        
        cb.setReportData(reportData);
        
        Object obj = v.getTag();
        // A NormalItemHolder tag means a normal row button, and any other tag is cast to
        // TopItemHolder in the else branch.
        if (obj instanceof NormalItemHolder) {
            NormalItemHolder holder = (NormalItemHolder) v.getTag();
            // Download type 0 removes the download and reports action 13. Type 1 starts a popup
            // download with no host, bounds or callback and reports 14.
            if (cb.getDownLoadType() == 0) {
                DownloadManager.getInstance().removeDownload(cb);
                action = 13;
            } else if (cb.getDownLoadType() == 1) {
                DownloadManager.getInstance().startAppDownloadWithPopup(cb, null, null, null);
                action = 14;
            } else if (cb.getDownLoadType() == 2) {
                // Type 2 on upgrade items with signature type 1 or 2 shows the matching signature
                // dialog, and any other item starts the download task directly; all of these
                // report action 9.
                if (cb.getSignatureType() == 1 && cb.isUpgradeListbean()) {
                     UpgradeDialogHelper.showDialogForApp(cb, StringRes.sign_dialog_msg_type1,
                         StringRes.sign_dialog_confirm, StringRes.sign_dialog_cancel, null, null,
                         null, newtracker, new ListItemCallback(this, cb, context));
                   
                } else if (cb.getSignatureType() == 2 && cb.isUpgradeListbean()) { 
                    UpgradeDialogHelper.showDialogForApp(cb, StringRes.sign_dialog_msg_type2,
                            StringRes.sign_dialog_confirm, StringRes.sign_dialog_cancel, null, null,
                            null, newtracker, new ListItemCallback(this, cb, context));                    
                } else {                  
                    DownloadManager.getInstance().startDownloadTask(
                            context, cb, false, true, topTenList, getIconBounds(holder), 
                            new ListItemCallback(this, cb, context), true);                  
                }
                action = 9;
            } else if (cb.getDownLoadType() == 3) {             
                // If launchApp returns false, the item goes to the download task instead, and
                // action 11 is reported either way.
                if (!AppInstallHelper.launchApp(cb.getPkname(), context)) {
                    DownloadManager.getInstance().startDownloadTask(
                            context, cb, false, true, topTenList, getIconBounds(holder), 
                            new ListItemCallback(this, cb, context), true);
                }
                action = 11;
            } else if (cb.getDownLoadType() == -2) {
                if (cb.getSignatureType() == 1 && cb.isUpgradeListbean()) {                    
                    if (cb.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {                      
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        UpgradeDialogHelper.showDialogForApp(cb, StringRes.upgrade_dialog_msg_type1,
                                StringRes.upgrade_dialog_confirm, StringRes.upgrade_dialog_cancel, topTenList,
                                getIconBounds(holder), null,
                                newtracker, new ListItemCallback(this, cb, context));
                    }
                    action = 0;
                } else if (cb.getSignatureType() == 2 && cb.isUpgradeListbean()) {                    
                    if (cb.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {                    
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        UpgradeDialogHelper.showDialogForApp(cb, StringRes.upgrade_dialog_msg_type2,
                                StringRes.upgrade_dialog_confirm, StringRes.upgrade_dialog_cancel, topTenList,
                                getIconBounds(holder), null,
                                newtracker, new ListItemCallback(this, cb, context));
                    }
                    if (cb.isUpgradeListbean()) {
                        action = 10;
                    } else {
                        action = 8;
                    }
                } else {                   
                    if (cb.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {                 
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        if (cb.children == null) {
                            // Details are loaded first only when children is null, using the value
                            // from findSectionIndex, which is -1 if never set.
                            loadDetail(cb, currentPosition);
                        }
                        DownloadManager.getInstance().startAppDownloadWithPopup(
                                cb, topTenList, getIconBounds(holder),
                                new ListItemCallback(this, cb, context));
                    }
                    action = 8;
                }
            }
        } 
      
        else {
            // Same dispatch as for a normal row, except that icon bounds come from the top view's
            // AppIconImageView.
            TopItemHolder holder = (TopItemHolder) v.getTag();
            if (cb.getDownLoadType() == 0) {
                DownloadManager.getInstance().removeDownload(cb);
                action = 13;
            } else if (cb.getDownLoadType() == 1) {              
                DownloadManager.getInstance().startAppDownloadWithPopup(cb, null, null, null);
                action = 14;
            } else if (cb.getDownLoadType() == 2) {
                if (cb.getSignatureType() == 1 && cb.isUpgradeListbean()) {
                    UpgradeDialogHelper.showDialogForApp(cb, StringRes.sign_dialog_msg_type1,
                            StringRes.sign_dialog_confirm, StringRes.sign_dialog_cancel, null, null,
                            null, newtracker, new ListItemCallback(this, cb, context));
                } else if (cb.getSignatureType() == 2 && cb.isUpgradeListbean()) {
                    UpgradeDialogHelper.showDialogForApp(cb, StringRes.sign_dialog_msg_type2,
                            StringRes.sign_dialog_confirm, StringRes.sign_dialog_cancel, null, null,
                            null, newtracker, new ListItemCallback(this, cb, context));                
                } else {
                    DownloadManager.getInstance().startDownloadTask(context, cb, false, true, topTenList,
                            getIconBounds(holder), new ListItemCallback(this, cb, context), true);
                } 
                action = 9;
            } else if (cb.getDownLoadType() == 3) {             
                if (!AppInstallHelper.launchApp(cb.getPkname(), context)) {
                    DownloadManager.getInstance().startDownloadTask(
                            context, cb, false, true, topTenList, getIconBounds(holder),
                            new ListItemCallback(this, cb, context), true);
                } 
                action = 11;
            } else if (cb.getDownLoadType() == -2) {
                if (cb.getSignatureType() == 1 && cb.isUpgradeListbean()) { 
                    if (cb.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {                    
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                        action = 0;
                    } else {
                        UpgradeDialogHelper.showDialogForApp(cb, StringRes.upgrade_dialog_msg_type1,
                                StringRes.upgrade_dialog_confirm, StringRes.upgrade_dialog_cancel, topTenList,
                                getIconBounds(holder), null,
                                newtracker, new ListItemCallback(this, cb, context));
                        action = 0;
                    }
                } else if (cb.getSignatureType() == 2 && cb.isUpgradeListbean()) {                 
                    if (cb.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {                    
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        UpgradeDialogHelper.showDialogForApp(cb, StringRes.upgrade_dialog_msg_type2,
                                StringRes.upgrade_dialog_confirm, StringRes.upgrade_dialog_cancel, topTenList,
                                getIconBounds(holder), null,
                                newtracker, new ListItemCallback(this, cb, context));
                    }
                    if (cb.isUpgradeListbean()) {
                        action = 10;
                    } else {
                        action = 8;
                    }
                } else {                   
                    if (cb.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {                    
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        if (cb.children == null) {
                            loadDetail(cb, currentPosition);
                        }
                        DownloadManager.getInstance().startAppDownloadWithPopup(
                                cb, topTenList, getIconBounds(holder),
                                new ListItemCallback(this, cb, context));
                    }
                    action = 8;
                }
            }
        }

        // The report follows the same rule as the ReportData above: append-view clicks send area
        // 202 with the -2 tag, and other clicks send the configured area and content1.
        if (!StringUtil.isBlank(strTag) && "MyAppendView".equals(strTag)) {
            String tag = (String) v.getTag(-2);
            if (TextUtils.isEmpty(tag)) {
                tag = "n";
            }            
            reportAction(cb.getId(), cb.getName(), 202, tag, cb.getPosition(), action);
        } else {
            reportAction(cb.getId(), cb.getName(), area, content1, cb.getPosition(), action);
        }
    }
    
    /**
     * Opens the detail page for the clicked item, using the row id cast to int as the list index
     * and that index plus one as the 1-based position. It then reports action 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemPos = (int) id;
        AppInfo cb = (AppInfo) getItem(itemPos);      
        if (cb != null) {  
            Logger.info(logTag, "onItemClick！" + cb.getId());
            AppDetailData detailData = new AppDetailData();
            detailData.setAppId(cb.getId());
            detailData.setCatalog(cb.getCatalog());
            detailData.setDownloadType(cb.getDownLoadType());
            detailData.setPosition(itemPos + 1);            
            detailData.setAppName(cb.getName());
            detailData.setDownloadRank(cb.getDownloadRankInt());
            detailData.setLastUpdateTime(cb.getLastUpdateTime());
            detailData.setVersion(cb.getVersion());
            detailData.setSize(String.valueOf(cb.getSize()));
            detailData.setPatchSize(String.valueOf(cb.getPatchSize2()));           
            detailData.setArea(area);
            detailData.setContent1(content1);
            detailData.setContent2("n");
            // getParent is non-null when this activity is embedded in another one, and the detail
            // page is then started from the parent.
            Activity activity1 = ((Activity) context).getParent();
            if (tracker != null) {
                tracker.setPageType(2);
            }           
            if (activity1 != null) {
                
                UiInstance.getInstance().startActivity(1,
                        1, detailData, tracker, activity1);
            } else {
                UiInstance.getInstance().startActivity(1,
                        1, detailData, tracker, (Activity) context);
            }
            reportAction(cb.getId(), cb.getName(), area, content1, cb.getPosition(), 2);
        }
    }
    
    /**
     * Appends each non-null upgrade-list entry of results to upgradeItems and does nothing if
     * either list is null. Callers clear upgradeItems before calling.
     */
    private void collectUpgradeItems(ArrayList<Object> results) {
        if ((results != null) && (upgradeItems != null)) { 
            for (int i = 0; i < results.size(); i++) { 
                Object object = results.get(i);
                if (object != null) {
                    AppInfo item = (AppInfo) object;
                    if (item.isUpgradeListbean()) {
                        upgradeItems.add(item);
                    }
                }
            }
        }
    }
    
    /**
     * Builds the start of the download animation from the normal row's icon: on-screen x and y,
     * width, height and bitmap. Returns null when the holder or icon view is null, and callers
     * pass that null on unchanged.
     */
    private AnimationParam getIconBounds(NormalItemHolder h) {
        AnimationParam param = null;
        if (h != null) {               
            AppIconImageViewNew imageView  = h.itemView.getIconView();
            int[] location = new int[2];               
            if (imageView != null) {
                imageView.getLocationOnScreen(location);
                param = new AnimationParam(location[0], location[1],
                       imageView.getWidth(), imageView.getHeight(), imageView.getBitmap());
            }               
        }
        return param;
    }
    /**
     * 获取动画图标参数
     */
    private AnimationParam getIconBounds(TopItemHolder h) {
        // Same as the normal-row version, but it reads the top view's AppIconImageView and passes
        // its drawable rather than a bitmap.
        AnimationParam param = null;
        if (h != null) {               
            AppIconImageView imageView  = h.itemView.getAppIcon();
            int[] location = new int[2];
            if (imageView != null) {
                imageView.getLocationOnScreen(location);
                param = new AnimationParam(location[0], location[1],
                        imageView.getWidth(), imageView.getHeight(), imageView.getDrawable());
            }               
        }
        return param;
    }
    
    /**
     * Leaves merging entirely to ListBaseAdapter.
     */
    @Override
    public void mergeResult(int finishedLength, Object items, String packageName){
        super.mergeResult(finishedLength, items, packageName);
        
    }

    @Override
    public void thirdAppupgrade(String pkgName, boolean isAppUpdated) {        
        
    }
    
    public void setContent1(String s) {
        content1 = s;
    }
    
    public void setArea(int i) {
        area = i;
    }
    /**
     * 上报数据
     */
    private void reportAction(int id, String name, int area, 
            String content1, int site, int action) {
        // tabname and content2 are always n, and the name argument is sent under the apppage key.
        Bundle ks = new Bundle();
        ks.putString("tabname", "n");
        ks.putInt("softid", id);
        ks.putInt("area", area);
        ks.putString("apppage", name);
        ks.putString("content1", content1);
        ks.putString("content2", "n");
        ks.putInt("site", site);
        ks.putInt("action", action);
        StatReporter.reportTabShowBundle(ks);        
    }
    
    @Override
    public void release() {
        super.release();
        // reportedIds is null afterwards, so getView on a normal row with children would throw
        // NullPointerException. The adapter must not bind rows after release.
        if ((reportedIds) != null) {
            reportedIds.clear();
            reportedIds = null;
        }
    }

}
