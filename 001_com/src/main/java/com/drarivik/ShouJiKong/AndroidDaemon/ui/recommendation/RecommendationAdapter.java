/*
 * Grid adapter for the recommendation dialog. It owns a copy of the recommended apps, renders each
 * one as a RecommendCardView, and records which apps the user switched off with the card toggle.
 * filterRecommendations picks up to six apps from a server list, and the panel passes the result
 * to setItems. When the dialog is dismissed with code 1, reportExposure stamps tracking data on
 * every app still switched on. It then hands those apps to DownloadManager as one batch, with this
 * adapter as the popup callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendationAdapter extends BaseAdapter
        implements PopupCallback, ToggleListener {

    private Context context;
    private List<AppInfo> items;
    /**
     * Apps the user switched off, keyed by app id. Repeating the same toggle only overwrites or
     * removes the same key.
     */
    private HashMap<Integer, AppInfo> checkedItems;

    public RecommendationAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<AppInfo>(6);
        this.checkedItems = new HashMap<Integer, AppInfo>(6);
    }

    @Override
    public int getCount() {
        return (items == null || items.size() < 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null, and getView passes that null to bind.
        return (position < 0 || position >= items.size()) ? null
                : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo item = (AppInfo) getItem(position);
        // A recycled RecommendCardView is rebound instead of building a new one. The listener is
        // set again on each call, so toggles from reused views reach this adapter.
        if (convertView != null && convertView instanceof RecommendCardView) {
            RecommendCardView cardView = (RecommendCardView) convertView;
            cardView.setListener(this);
            cardView.bind(item);
            return cardView;
        }
        RecommendCardView cardView = new RecommendCardView(context);
        cardView.setListener(this);
        cardView.bind(item);
        return cardView;
    }

    public void setItems(List<AppInfo> items) {
        // Copies into the adapter's own list, so later changes to the caller's list do not show in
        // the grid. A null list simply empties the grid.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<AppInfo> filterRecommendations(List<AppInfo> recommendList) {
        ArrayList<AppInfo> res = new ArrayList<AppInfo>(6);

        ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>(6);
        // Installed apps are loaded once per call, then scanned for every candidate.
        PackageUtils.loadInstalledApps(installedApps, 0, context);

        // First pass: apps whose package is not installed yet
        for (AppInfo app : recommendList) {
            // In both passes, only entries with download type -2 are candidates.
            if (app.getDownLoadType() != -2)
                continue;

            boolean appInstalled = false;
            for (AppInfo installedApp : installedApps) {
                // Package names are compared case-insensitively.
                if (installedApp.getPkname().equalsIgnoreCase(app.getPkname())) {
                    appInstalled = true;
                    break;
                }
            }

            if (!appInstalled) {
                res.add(app);
                // Stops once six apps are kept, because the size is then above 5.
                if (res.size() > 5)
                    break;
            }
        }

        // Second pass: upgrade entries, while there is still room
        if (res.size() <= 5) {
            for (AppInfo app : recommendList) {
                if (app.getDownLoadType() == -2
                        && app.isUpgradeListbean())
                    res.add(app);
                if (res.size() > 5)
                    break;
            }
        }

        return res;
    }

    @Override
    public void onToggled(AppInfo item, boolean on) {
        // on means the app is wanted again: it leaves the switched-off map and action 4 is
        // reported. Switching it off stores it in the map and reports action 3.
        if (on) {
            checkedItems.remove(item.getId());
            KInfocHelper.reportHomeRecommend((byte) 4, (byte) 0, item.getName());
        } else {
            checkedItems.put(item.getId(), item);
            KInfocHelper.reportHomeRecommend((byte) 3, (byte) 0, item.getName());
        }
    }

    public void reportExposure() {
        // Only apps still switched on are stamped and downloaded.
        ArrayList<AppInfo> apps = getUncheckedItems();
        ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
        tabItems.add(new TabItem(context.getString(StringRes.recommend_tab),
                16, 20));

        PathTracker tracker = new PathTracker();
        tracker.setTabItems(tabItems);
        int index = 1;
        for (AppInfo app : apps) {
            // Upgrades get action 5, and new installs get action 3.
            if (app.isUpgradeListbean()) {
                app.setAction(5);
            } else {
                app.setAction(3);
            }
            tracker.setFrom(20);
            app.setTab1(tracker.getTab1());
            app.setPath(tracker.getPath());
            // Positions are 1-based in list order, so three apps get 1, 2 and 3. The same value
            // becomes the report site.
            app.setPosition(index);

            ReportData reportData = new ReportData();
            reportData.setArea(300);
            reportData.setContent1("n");
            reportData.setContent2("n");
            reportData.setApppage("n");
            reportData.setSite(app.getPosition());
            app.setReportData(reportData);

            index++;
        }
        DownloadManager.getInstance().startBatchDownload(apps, this);
    }

    private ArrayList<AppInfo> getUncheckedItems() {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>(6);
        for (AppInfo item : items) {
            if (!checkedItems.containsKey(item.getId()))
                apps.add(item);
        }
        return apps;
    }

    public List<AppInfo> getItems() {
        // Returns the adapter's own list, switched-off apps included, not a copy.
        return items;
    }

    public List<AppInfo> getVisibleItems() {
        // Builds a new list of switched-on apps on each call.
        return getUncheckedItems();
    }

    @Override
    public void onItemAction(AppInfo item, PopupWindowHost host,
                             IAnimationPosParam param, AnimationCallback callback) {
    }

    @Override
    public void onItemsChanged(ArrayList<AppInfo> items) {
        // Passes the changed list straight to DownloadManager to replace its download list.
        DownloadManager.getInstance().replaceDownloadList(items);
    }

}
