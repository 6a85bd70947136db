/*
 * Shows a paged list of daily recommended entries. onCreate reads a GameBean view parameter,
 * restoring it from saved state if needed, and picks area-dependent ids. It then builds the views
 * and asks AppRequestManager for the first page. Results come back through onResult to
 * handleMessage, which appends them to mAllDailyAppList, hands that list to the adapter and
 * decides whether the pull-down footer may load more. onMore asks for the next page, keyed by the
 * last entry's date and the last app entry's update time. Stat reports all pass through
 * sendTabShow, which reuses one Bundle.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.text.TextUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.BaseNamedItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.DailyRecItem;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class GameDialyAppListActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultCallback, PopupWindowHost, OnMoreListener {

    /**
     * The only message code handleMessage acts on; onResult passes it for every successful
     * response with non-null data.
     */
    private final static int WHAT_DID_LOAD_DATA = 0;

    private RetryView mRetryView;

    private TextView mTitleText; // 二级标题

    private ImageButton mSearchBtn;

    private String mTitle;

    /**
     * Default area, replaced in onCreate by the bean's count. It also sets the adapter's image
     * width and goes into detail pages and stat reports.
     */
    private int mArea = 2000;

    /**
     * View id used for the path tab item and the title tab item; onCreate switches it to 282 when
     * the area is 3102.
     */
    private int mViewId = 36;

    /**
     * Action id sent with every page request, first page and later ones alike; onCreate switches
     * it together with mViewId.
     */
    private int mAppMsgActionId = 48;

    private PullDownView mPullDownView;

    private GameListAdapter mAdapter;

    private ScrollOverListView mListView;

    private View mDownloadingView;

    /**
     * Stays null until the first page arrives. The first response list itself is then kept, and
     * later pages are deduplicated and appended to it.
     */
    private ArrayList<DailyRecItem> mAllDailyAppList; // 完整的日常应用列表(下拉刷新追加数据压作)

    private GameBean mViewParam;

    private RelativeLayout mContentLay;

    private ImageView mDownloadAnimationImg; // 动画

    /**
     * Error kinds passed to showErrorView; onResult uses NO_DATA for both failures and empty data.
     */
    private static final int NO_DATA = 2;

    private static final int NET_ERROR = 1;

    /**
     * Created once and reused, so each report overwrites every key the previous one set.
     */
    private Bundle mCurrentTabShowBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process is recreated, the inherited viewParam is restored from the key that
        // onSaveInstanceState writes.
        if (viewParam == null && savedInstanceState != null) {
            viewParam = savedInstanceState.getSerializable("viewParam");
        }
        mViewParam = (GameBean) viewParam;
        if (mViewParam != null) {
            // The title text is taken from the bean's getIconUrl value.
            mTitle = mViewParam.getIconUrl();
            // Keeps the inherited path unless the bean carries its own.
            if (mViewParam.getDownloader() != null) {
                mMapPath = mViewParam.getDownloader();
            }
            mArea = mViewParam.getCount();
            // For example, count 3102 gives view id 282 and action id 57, while any other count
            // keeps 36 and 48.
            if (mArea == 3102) {
                mViewId = 282;
                mAppMsgActionId = 57;
            }
            if (mMapPath != null) {
                mMapPath.addItem(new TabItem(mTitle, mViewId, 0));
            }
        }
        setContentView(LayoutIds.game_daily_app_list);

        // initView must run first, because the offline branch of initData reaches showErrorView,
        // which reads mAdapter and the retry and pull-down views.
        initView();
        initData();
        sendPvTabShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Turns image loading back on after onPause paused FaceImageManager, and redraws so
            // that pending images load.
            mAdapter.setImageLoadEnabled(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mTitleText = (TextView) findViewById(IdRes.title_text);
        mTitleText.setText(mTitle);

        mSearchBtn = ((ImageButton) findViewById(IdRes.search_btn));
        mSearchBtn.setVisibility(View.VISIBLE);

        mContentLay = ((RelativeLayout) findViewById(IdRes.content_lay));

        mDownloadAnimationImg = (ImageView) findViewById(IdRes.download_animation_img);
        mDownloadingView = findViewById(IdRes.downloading_view);

        ViewStub retryStub = (ViewStub) findViewById(IdRes.retry_view_stub);
        // The retry view is built from a stub, and its callback routes to performRetry.
        mRetryView = new RetryView(retryStub);
        mRetryView.setRetryListener(new RetryCallback() {

            @Override
            public void onRetry() {
                performRetry();
            }

        });

        mPullDownView = (PullDownView) findViewById(IdRes.pull_down_view);
        // The list view is created and owned by the PullDownView, not found in the layout.
        mListView = (ScrollOverListView) mPullDownView.bindListView(ListViewType.NORMAL);

        ArrayList<TabItem> titleItemList = new ArrayList<TabItem>();
        titleItemList.add(new TabItem(getString(StringRes.daily_app_tab), mViewId, 9));
        new PathTracker().setTitleItems(titleItemList);
        mAdapter = new GameListAdapter(this, mMapPath,this);
        // The area value is passed as the adapter's image width setting.
        mAdapter.setImageWidth(mArea);

        mListView.setAdapter(mAdapter);

        mPullDownView.setMoreListener(this);
        // The adapter receives the list's scroll events.
        mPullDownView.setScrollListener(mAdapter);

        setViewListener();
    }

    /**
     * Both branches show the loading indicator and hide the list. Without a network, the
     * no-network view reappears after 500 ms. Otherwise the first-page request is sent again and
     * the result path restores the list.
     */
    final void performRetry() {
        mRetryView.hide();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            mRetryView.showDelayed(RetryView.RetryViewType.NoNetwork, 500L);
            mDownloadingView.setVisibility(View.VISIBLE);
            mPullDownView.setVisibility(View.INVISIBLE);
            return;
        } else {
            initData();
            mDownloadingView.setVisibility(View.VISIBLE);
            mPullDownView.setVisibility(View.INVISIBLE);
        }

    }

    private void setViewListener() {
        mTitleText.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes mAllDailyAppList directly, which relies on the adapter rows
        // lining up with that list.
        DailyRecItem dailyAppItem = mAllDailyAppList.get(position);
        // type 0 is an app entry
        if (dailyAppItem.getAppId() == 0) {
            // Entries whose app id is not 0, such as date headers, do nothing on click.
            toAppDetail((BaseNamedItem) dailyAppItem, position);
        }

    }

    private void toAppDetail(BaseNamedItem sortedAppItem, int index) {
        AppDetailData appDetailInfo = new AppDetailData();
        appDetailInfo.setId(sortedAppItem.getId());
        appDetailInfo.setCatalog(sortedAppItem.getCatalog());
        appDetailInfo.setDownloadType(sortedAppItem.getDownLoadType());
        // Detail type is fixed at 20 and extra info at "n". Sizes are sent as strings.
        appDetailInfo.setType(20);
        appDetailInfo.setAppName(sortedAppItem.getName());
        appDetailInfo.setDownloadRank(sortedAppItem.getDownloadRankInt());
        appDetailInfo.setLastUpdateTime(sortedAppItem.getLastUpdateTime());
        appDetailInfo.setVersion(sortedAppItem.getVersion());
        appDetailInfo.setSize(String.valueOf(sortedAppItem.getSize()));
        appDetailInfo.setPatchSize(String.valueOf(sortedAppItem.getPatchSize2()));
        appDetailInfo.setArea(mArea);
        // The detail page's date text is the entry's update date formatted with daily_date_format.
        appDetailInfo.setDateText(getString(StringRes.daily_date_format, sortedAppItem.getUpdateDate()));
        appDetailInfo.setExtraInfo("n");

        // The detail page is opened through the dispatcher, carrying the current path.
        ActionDispatcher.getInstance().openPage(1, 1, appDetailInfo, mMapPath, this);
        SearchResultItemListener.findSectionIndex(-1);

        // The same row is reported zero-based here and one-based below; for example, the third row
        // sends 2 and then 3.
        sendActionTabShow(sortedAppItem.getId(), sortedAppItem.getUpdateDate(),
                sortedAppItem.getName(), index, 2);
        sendAppTabInfo(index + 1, sortedAppItem.getName(), 6);

    }

    private void sendAppTabInfo(int index, String appName, int appType) {
        // App tab info is reported only for area 3102.
        if (mArea == 3102) {
            StatReporter.reportAppTabInfo(2, appName, appType, index);
        }
    }

    @SuppressWarnings("unchecked")
    protected void initData() {
        // Null params request the first page, while onMore sends paging params with the same view
        // and action ids.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AppRequestManager.getInstance().submitRequestWithParams(
                    getViewId(), this, mAppMsgActionId, null);
        } else {
            showErrorView(NET_ERROR);
        }
    }

    @Override
    public void onMore() {

        // No paging request is made before the first page has arrived.
        if (mAllDailyAppList != null) {
            int oragnLength = mAllDailyAppList.size();
            // These defaults go out unchanged when the list is empty or holds no app entry.
            String modifyTime = "";
            long lastModifyRingLong = 0;
            // walk back from the end to find the last app entry
            for (int i = oragnLength - 1; i >= 0; i--) {
                DailyRecItem dailyAppItem = mAllDailyAppList.get(i);
                // The end date comes from the very last entry, whatever its kind.
                if (i == oragnLength - 1) {
                    modifyTime = mAllDailyAppList.get(i).getUpdateDate();
                }

                // Walking back stops at the first app entry found. For example, with [header A,
                // app x, app y, header B], listEndDate is B's date and lastUpdateTime is y's
                // parsed update time.
                if (dailyAppItem.getAppId() == 0) {
                    lastModifyRingLong = StringUtil
                            .parseTimestamp(((BaseNamedItem) dailyAppItem)
                                    .getLastUpdateTime());
                    break;
                }
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("listEndDate", modifyTime);
            params.put("lastUpdateTime", lastModifyRingLong);
            AppRequestManager.getInstance().submitRequestWithParams(
                    getViewId(), this, mAppMsgActionId, params);
        }
    }

    private void showErrorView(int erroeType) {
        // With nothing loaded, a full-screen retry view replaces the list. Once rows exist, only
        // the footer shows the failure, so loaded rows stay visible.
        if (mAdapter.getCount() == 0) {
            mDownloadingView.setVisibility(View.INVISIBLE);
            if (NET_ERROR == erroeType) {
                mRetryView.show(RetryViewType.NoNetwork);
            } else if (NO_DATA == erroeType) {
                mRetryView.show(RetryViewType.NoData);
            }
            mPullDownView.setVisibility(View.INVISIBLE);
        } else {
            mPullDownView.onLoadMoreFailed();
            mPullDownView.showLoadMore();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int viewId, int bizType, Response response) {
        // Results that arrive after the activity is destroyed are dropped.
        if (!isDesdroy()) {
            // Failures and empty data both map to NO_DATA, so the no-network view appears only
            // through initData and performRetry.
            if (response.getCode() == ResponseCode.Succeed) {
                if (response.getData() != null) {
                    handleMessage(WHAT_DID_LOAD_DATA, response.getData());
                } else {
                    showErrorView(NO_DATA);
                }
            } else {
                showErrorView(NO_DATA);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bean is stored before super so that onCreate can read it back under "viewParam".
        outState.putSerializable("viewParam", mViewParam);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStateChange(int viewId, int action, int state, long current, long total) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the title acts as back, through the same dispatcher call as the back key.
        if (id == IdRes.title_text) {
            ActionDispatcher.getInstance().goBack(1, this);
        } else if (id == IdRes.search_btn) {
            gotoSearchActivity(mMapPath, this);
            sendSearchActionTabShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loading pauses here and resumes in onResume.
        FaceImageManager.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Releases the adapter and the accumulated list when the activity is destroyed.
            mAdapter.clear();
        }
        if (mAllDailyAppList != null) {
            mAllDailyAppList.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back is consumed and routed through the dispatcher, menu is swallowed with no action,
        // and all other keys use the default handling.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                consumed = true;
                ActionDispatcher.getInstance().goBack(1, this);
                break;
            }

            case KeyEvent.KEYCODE_MENU: {
                consumed = true;
                break;
            }
            default: {
                consumed = super.onKeyDown(keyCode, event);
            }
        }
        return consumed;
    }

    @SuppressWarnings("unchecked")
    private void handleMessage(int what, Object object) {
        switch (what) {
            case WHAT_DID_LOAD_DATA: {
                ArrayList<DailyRecItem> dailyAppList = (ArrayList<DailyRecItem>) object;
                // A full page is taken to be 20 app entries. For example, a response with 15 apps
                // and 3 headers counts 15, so the footer is reset and load-more is disabled.
                int appCount = getAppCount(dailyAppList);
                // fewer apps than a full page means there is nothing more to load
                if (appCount < 20) {
                    mPullDownView.resetFooter();
                    mPullDownView.setFooterLoadState(false, 1);
                    mPullDownView.setLoadMoreDisabled(true);

                } else {
                    mPullDownView.setFooterLoadState(true, 1);
                    mPullDownView.showLoadMore();
                    mPullDownView.showLoadMore();
                }
                // Later pages first drop a leading duplicate, then are appended, so the adapter
                // keeps the one growing list.
                if (mAllDailyAppList != null) {
                   filterData(dailyAppList);
                   mAllDailyAppList.addAll(dailyAppList);
                } else {
                    mAllDailyAppList = dailyAppList;
                }
                // The adapter receives the same list object, not a copy.
                mAdapter.setItems(mAllDailyAppList);
                mAdapter.notifyDataSetChanged();
                mPullDownView.sendDataLoaded();
                mDownloadingView.setVisibility(View.INVISIBLE);
                mRetryView.hide();
                mPullDownView.setVisibility(View.VISIBLE);
                // Scrolls once to the date header whose date equals the bean's name. Clearing the
                // name stops later pages from scrolling again.
                if(mViewParam != null && !TextUtils.isEmpty(mViewParam.getName())){
                    int appCount2 = mAllDailyAppList.size();
                    for(int i=0;i<appCount2;i++){
                        DailyRecItem dailyAppItem = mAllDailyAppList.get(i);
                        // type 1 is a date header
                        if(dailyAppItem.getAppId() == 1){
                            if(dailyAppItem.getUpdateDate().equals(mViewParam.getName())){
                                mListView.setSelection(i);
                                mViewParam.setName(null);
                            }
                        }
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * 增加刷选去处重复数据
     */
    private void filterData(ArrayList<DailyRecItem> dailyAppList) {
        // Only the new page's first entry is checked. If any loaded entry has the same app id and
        // update date, that first entry is removed. For example, a page that starts with a header
        // for date D, when D's header is already loaded, loses that header, so the date is not
        // shown twice.
        if (dailyAppList != null && dailyAppList.size() > 0) {
            ArrayList<DailyRecItem> delItems = new ArrayList<DailyRecItem>();
            DailyRecItem firstItem = dailyAppList.get(0);
            if (mAllDailyAppList != null && mAllDailyAppList.size() > 0) {
                int dailyAppCount = mAllDailyAppList.size();
                for (int i = 0; i < dailyAppCount;) {
                    DailyRecItem temDialyAppItem = mAllDailyAppList.get(i);
                    if (firstItem.getAppId() == temDialyAppItem.getAppId()
                            && firstItem.getUpdateDate().equals(temDialyAppItem.getUpdateDate())) {
                        delItems.add(firstItem);
                        break;
                    }
                    i++;

                }
            }
            if (delItems != null && delItems.size() > 0) {
                dailyAppList.removeAll(delItems);
            }
        }
    }

    /**
     * Counts only the entries with app id 0, so headers do not count toward a full page.
     */
    private int getAppCount(ArrayList<DailyRecItem> dailyAppList) {
        int count = 0;
        for (DailyRecItem dailyAppItem : dailyAppList) {
            if (dailyAppItem.getAppId() == 0) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public void startPopupwindow(IAnimationPosParam iAnimationPosParam,
            AnimationCallback animationCallback) {
        // The popup and the fly animation start only when both the content layout and the position
        // param exist.
        if (mContentLay != null && iAnimationPosParam != null) {
            TabPopup.show(mContentLay, this, this);
            final FlyAnimator launcher = new FlyAnimator(mDownloadAnimationImg);
            launcher.startFly(iAnimationPosParam, animationCallback);
        }

    }

    public void sendPvTabShow() {
        // Page-view reports need both the bean and a path, and take the tab name from the path.
        if (viewParam != null && mMapPath != null) {
            sendTabShow(mMapPath.getTabName(), mViewParam.getCount(), 0, mViewParam.getCatalog(),
                    mViewParam.getSummary(), null, 0, 1);
        }

    }
    
    public void sendSearchActionTabShow() {
        if (viewParam != null) {
            sendTabShow("n", mViewParam.getCount(), 0, mViewParam.getCatalog(),
                    mViewParam.getSummary(), "n", 0,
                    16);
        }
    }
    
    private void sendActionTabShow(int softId, String itemName, String appName, int index, int actionType) {
        if (viewParam != null) {
            // softId and index identify the clicked row, and content1 is its formatted date.
            sendTabShow("n", mViewParam.getCount(), softId, getString(
                    StringRes.daily_date_format, itemName), "n", appName, index, actionType);
        }
    }

    /**
     * Every null string is replaced with "n" before reporting, so each key is always present.
     */
    private void sendTabShow(String tabName, int area, int softId, String content1,
            String content2, String appPage, int site, int action) {

        if (mCurrentTabShowBundle == null) {
            mCurrentTabShowBundle = new Bundle();
        }
        mCurrentTabShowBundle.putString("tabname",
                tabName == null ? "n" : tabName);
        mCurrentTabShowBundle.putInt("area", area);
        mCurrentTabShowBundle.putInt("softid", softId);
        mCurrentTabShowBundle.putString("content1",
                content1 == null ? "n" : content1);
        mCurrentTabShowBundle.putString("content2",
                content2 == null ? "n" : content2);
        mCurrentTabShowBundle.putString("apppage", appPage == null
                ? "n" : appPage);
        mCurrentTabShowBundle.putInt("site", site);
        mCurrentTabShowBundle.putInt("action", action);
        StatReporter.reportTabShow(mCurrentTabShowBundle);
    }
}
