/*
 * Shows download tasks in a pinned-header list split into downloading, finished and pending lists,
 * filled from the download table through DbInvokeManager. initData reloads the lists. On first use
 * it creates the DownloadListAdapter with its header and scroll listener, and later it hands the
 * adapter the refilled lists. It then shows the empty view, the list or neither, and always hides
 * the loading cover. It runs on resume, on message 1, and when the page is shown with type 1,
 * followed by a second run 500 ms later through the RefreshRunnable that scheduleRefresh posts.
 * The static instance is set in onCreate and cleared in onDestroy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 下载任务fragment<br>
 *
 */
public class DownloadTaskFragment extends BaseDownloadFragment implements MessageHandler {
    /** 本类名称 */
    private String TAG = DownloadTaskFragment.class.getSimpleName();
    /** 本类实例 */
    private static DownloadTaskFragment instance = null;

    /** 列表 */
    PinnedHeaderListView2 listView = null;

    /** 列表适配器 */
    DownloadListAdapter adapter = null;

    /** 正在下载列表 */
    private ArrayList<AppInfo> downloadingList = new ArrayList<AppInfo>();
    /** 已下载列表 */
    private ArrayList<AppInfo> finishedList = new ArrayList<AppInfo>();
    /** 待下载列表 */
    private ArrayList<AppInfo> pendingList = new ArrayList<AppInfo>();

    /** 排序比较器 */
    public static DownloadTimeComparator sortComparator = new DownloadTimeComparator();

    /**
     * Shown only when all three lists are empty after a load.
     */
    View emptyView = null;
    private View loadingView = null;

    private TextView titleText;

    private boolean hasLoadedData = false;
    private boolean isPaused = false;

    LayoutInflater inflater = null;
    private View rootView;

    /** 用于延迟刷新列表 */
    RefreshRunnable refreshRunnable = null;

    /**
     * Path tracker created in onCreate holding a single tab item for this page.
     */
    private PathTracker taskQueue = null;

    /**
     * Passed to the adapter only when initData creates it, so calls to setPageType after that do
     * not reach an existing adapter.
     */
    private int pageType = -1;

    public void setPageType(int pt) {
        pageType = pt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published for getInstance until onDestroy clears it.
        instance = this;
        taskQueue = new PathTracker();
        taskQueue.addItem(new TabItem(
                getString(StringRes.tab_download_task), 14, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built on the first call, so the layout is inflated only once per
        // fragment instance.
        if (rootView != null) {
            return rootView;
        }
        // Kept because initData later inflates the pinned header with it.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.downloadingtab_fragment, container, false);
        listView = (PinnedHeaderListView2)rootView.findViewById(IdRes.HotRecommendItemlistview);
        emptyView = rootView.findViewById(IdRes.EmptyListCover);
        titleText = (TextView)rootView.findViewById(IdRes.RightExtPagerTitle);
        loadingView = rootView.findViewById(IdRes.id_loading_cover);
        // Starts with only the loading cover visible; initData later hides it.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        ((Button)emptyView.findViewById(IdRes.id_button_goto_homepage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment resumes, then notifies the adapter
        // again.
        initData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** 初始化数据 */
    @Override
    public void initData() {
        // Before onCreateView has built the views there is nothing to fill, so loading is skipped.
        if (rootView == null) {
            return;
        }
        loadDownloadList();
        if (adapter == null) {
            // The adapter receives the fragment's own list objects and also serves as the list's
            // scroll listener.
            adapter = new DownloadListAdapter(this, downloadingList, finishedList, pendingList, this);
            adapter.setDisplayMode(pageType);
            View headerView = inflater.inflate(LayoutRes.list_item_separator, listView, false);
            listView.setPinnedHeader(headerView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
        } else {
            // The same list objects are passed again; loadDownloadList has refilled them in place.
            adapter.setLists(downloadingList, finishedList, pendingList);
            adapter.refresh();
        }
        if (downloadingList.size() == 0 && finishedList.size() == 0 && pendingList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void loadDownloadList() {
        // The lists are cleared in place because these same instances were handed to the adapter.
        downloadingList.clear();
        finishedList.clear();
        pendingList.clear();

        ArrayList<DownloadInfo> allDownloadList = (ArrayList<DownloadInfo>)DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        // A null query result leaves all three lists empty, so initData shows the empty view.
        if (allDownloadList == null) {
            return;
        }

        for (int i = 0; i < allDownloadList.size(); i++) {
            DownloadInfo downloadInfo = allDownloadList.get(i);
            AppInfo appInfo = new AppInfo();
            appInfo.setId(downloadInfo.getAppid());
            // Only isupgrade equal to 1 marks the entry as an upgrade; any other value clears the
            // flag.
            if (downloadInfo.getIsupgrade() == 1) {
                appInfo.setUpgradeListbean(true);
            } else {
                appInfo.setUpgradeListbean(false);
            }
            appInfo.setDownLoadType(downloadInfo.getDownloadstate());
            appInfo.setSignatureType(downloadInfo.signatureType);
            appInfo.setLogoUrl(downloadInfo.getLogoUrl());
            appInfo.setName(downloadInfo.getAppname());
            appInfo.setDownloadSuccessTime(downloadInfo.getDownloadSuccessTime());
            appInfo.setTempprogressdata(downloadInfo.getProgress());
            appInfo.setDownloadUrl(downloadInfo.getDownlaodurl());
            appInfo.setPkname(downloadInfo.getPkname());
            appInfo.setVersioncode(downloadInfo.versionCode);
            appInfo.setSize((int)downloadInfo.getFileSize());

            // For signature type 4, the file size becomes the patch size and the total size
            // replaces the size set above.
            if (4 == downloadInfo.getSignatureType()) {
                appInfo.setPatchSize(downloadInfo.getFileSize());
                appInfo.setSize(downloadInfo.getAllSize());
            }
            // Ids in AppUpgradeFragment.sSelectedIds are forced to state 8, which puts them in the
            // finished list whatever their stored state.
            if (AppUpgradeFragment.sSelectedIds.contains(downloadInfo.appid)) {
                appInfo.setDownLoadType(8);
            } 
            // States 2 and 8 go to the finished list and 3 to the pending list; every other state
            // goes to the downloading list.
            if (appInfo.getDownLoadType() == 2 || appInfo.getDownLoadType() == 8) {
                finishedList.add(appInfo);
            } else if (appInfo.getDownLoadType() == 3) {
                // 排除本应用
                if (appInfo.getPkname().compareToIgnoreCase(getActivity().getPackageName()) != 0) {
                    // The package comparison ignores case, and a match is left out of all three
                    // lists.
                    pendingList.add(appInfo);
                }
                
            } else {
                downloadingList.add(appInfo);
            }
        }

        // Finished and pending entries are ordered newest success time first; the downloading list
        // keeps the query order.
        Collections.sort(finishedList, sortComparator);
        Collections.sort(pendingList, sortComparator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        // After this, getInstance returns null.
        instance = null;
        finishedList.clear();
        downloadingList.clear();
        pendingList.clear();
    }

    //================================================================
    //========          Message Handle          ========
    //================================================================
    /**
     * 负责处理在本Fragment里的消息。
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // Message 1 reloads the lists; any other what value is ignored.
            initData();
        }
        break;
        default: {
        }
        break;
        }
    }

    /** 全局获取本Fragment的实例 */
    public static DownloadTaskFragment getInstance() {
        return instance;
    }

    /** 延迟刷新列表 */
    public void scheduleRefresh() {
        // The pending runnable is only flagged, not removed from the handler. It still runs, but
        // it skips the refresh.
        if (refreshRunnable != null) {
            refreshRunnable.cancelled = true;
            refreshRunnable = null;
        }
        refreshRunnable = new RefreshRunnable(this);
        UiInstance.getInstance().postDelayed(refreshRunnable, 500L);
    }

    @Override
    public void onPageToShow(int type) {
        // Type 1 refreshes now and again after the delay; any other type cancels a pending
        // refresh.
        if (type == 1) {
            initData();
            scheduleRefresh();
        } else if (refreshRunnable != null) {
            refreshRunnable.cancelled = true;
            refreshRunnable = null;
        }
    }
}
