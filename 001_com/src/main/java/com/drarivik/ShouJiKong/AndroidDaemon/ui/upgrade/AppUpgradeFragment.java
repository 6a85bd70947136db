/*
 * Shows the apps that have upgrades waiting, with a count header and an upgrade-all button, and
 * falls back to a server-supplied recommendation list or an empty view when there is nothing to
 * upgrade. refreshData is the hub: it fills the upgrade and ignored lists from UpgradeListUtils,
 * picks which of four views (list, loading, recommendation layout, empty) is visible, and sets the
 * button label and list margin. The upgrade manager's update and finish callbacks, onResume and
 * the server reply in onResult all lead back into that view switching. Static fields (sUpgradeAll,
 * the pending-action fields, sInstance) carry state between this fragment and outside callers.
 * onCreate must run before onCreateView, because the adapters it builds are bound to the list
 * views there.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.GroupList;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MainTabSwitcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.BaseDownloadFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.StartupTimer;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Acts as the upgrade-manager listener (update, upgradefinish), the callback for the
 * recommendation request (onResult), the message target for list scroll events (handleMessage),
 * the page-visibility callback (onPageToShow) and the check-all listener.
 */
public class AppUpgradeFragment extends BaseDownloadFragment implements
        UpgradeCallback, ResultCallback, MessageHandler, PageCallback,
        CheckAllListener {
    private static final String TAG = AppUpgradeFragment.class.getSimpleName();

    /**
     * Set by the button click, onCheckAllChanged and applyPendingAction; refreshData clears it
     * when too few downloads are running to count as a bulk upgrade.
     */
    public static boolean sUpgradeAll = false;
    /**
     * Collections.synchronizedSet makes each single call synchronized, but iterating over the set
     * still needs a manual lock on it.
     */
    public static Set<Integer> sSelectedIds = Collections
            .synchronizedSet(new HashSet<Integer>());
    /**
     * Assigned in onCreate and nulled in onDestroy; mResultCallback checks it so that ad replies
     * arriving after destruction are dropped.
     */
    static AppUpgradeFragment sInstance = null;
    final private float mMinHeight = 10;
    /**
     * mFirstLoad, mLastPosition and mPullFlag are read and written only by the scroll-position
     * branch of handleMessage.
     */
    private boolean mFirstLoad = true;
    private int mLastPosition = 0;
    private boolean mLoadMoreEnabled = true;
    private boolean mPullFlag = true;
    private PullDownView mPullDownView;
    private ListView mPullListView;
    /**
     * Makes sure showEmpty reports the empty-tab statistic at most once per fragment instance.
     */
    private boolean mRequestedOnce = false;
    /**
     * Stays -1 unless setTabType is called; onCreate copies it into both adapters, so it has to be
     * set before onCreate to reach them.
     */
    private int mTabType = -1;

    /**
     * After onCreate, a new value only reaches the recommendation request made in refreshData.
     */
    public void setTabType(int tabType) {
        mTabType = tabType;
    }

    /**
     * Adapter and click handler for the upgrade list; built in onCreate and bound to mListView in
     * onCreateView.
     */
    UpgradeDialogHelper mUpgradeAdapter = null;

    ListView mListView = null;
    View mRootView = null;

    /**
     * While mAdView is null, each non-empty refresh requests a promo card again through
     * requestAdIfMissing.
     */
    View mAdView;
    UpgradePromoCard mAdController;
    private View mEmptyView = null;
    /**
     * Despite its name, this is the recommendation layout that holds the pull-down list.
     */
    private View mErrorView = null;
    private TextView mEmptyText = null;
    Button mUpgradeButton = null;

    private AppUninstallItem.OnExpendViewOpen mExpendViewListener = null;
    private View mLoadingView = null;
    private Animation mAnimIn;
    private Animation mAnimOut;
    private Animation mAnimInInstant;
    private Animation mAnimOutInstant;

    /**
     * Recommended apps from the server, minus packages the upgrade manager already knows; stays
     * null until the first non-empty reply.
     */
    private ArrayList<AppInfo> mServerList = null;

    /**
     * mUpdateList and mIgnoredList are filled in place by UpgradeListUtils.splitUpgradeApps on
     * every refresh.
     */
    private ArrayList<AppInfo> mUpdateList = new ArrayList<AppInfo>();

    private ArrayList<AppInfo> mIgnoredList = new ArrayList<AppInfo>();

    private LinearLayout mCountLayout = null;

    private TextView mCountText = null;

    private float mLastScroll = 0;
    
    /**
     * Adapter for the recommendation list shown in the pull-down view when no upgrades exist.
     */
    private ListBaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before anything else so the ad callback can tell that the fragment is alive.
        sInstance = this;
        mDataSource = new PathTracker();
        ArrayList<TabItem> tabs = new ArrayList<TabItem>();
        tabs.add(new TabItem(getString(StringRes.tab_app_manage), 14, 5));
        tabs.add(new TabItem(getString(StringRes.tab_upgrade), 261, 2));
        // The tracker is shared by both adapters and the promo card, so it is created before any
        // of them.
        mDataSource.setTabs(tabs);

        // The helper gets its tab type, check-all listener and page callback before any view
        // exists.
        mUpgradeAdapter = new UpgradeDialogHelper(getActivity(), mDataSource, this);
        mUpgradeAdapter.setTabType(mTabType);
        mUpgradeAdapter.setCheckAllListener(this);
        mUpgradeAdapter.setPageCallback((PageCallback) this);
        
        // Must run before onCreateView, which installs mAdapter as adapter, click listener and
        // scroll listener of the pull list.
        initAdapter();

        // Paired with removeListener in onDestroy; while registered, upgrade events call update
        // and upgradefinish.
        AppUpgradeManager2.getInstance().addListener(this);
        Logger.debug(TAG, "AppUpgradeActivity onCreate!");
        // When a row expands, scrolls the list so that the expanded part clears the tab bar.
        mExpendViewListener = new AppUninstallItem.OnExpendViewOpen() {
            @Override
            public void onExpendViewOpen(View item, int pos, int yOffset) {
                if (null == mUpgradeAdapter || null == mListView) {
                    return;
                }
                Rect outRect = new Rect();
                item.getGlobalVisibleRect(outRect);
                int parentHeight = outRect.bottom - outRect.top;
                // Distance by which the expanded bottom would pass MainTabActivity.tabTop; for
                // example bottom 900, yOffset 200 and tabTop 1000 give 100 pixels to scroll.
                int scrollHeight = outRect.bottom + yOffset
                        - MainTabActivity.tabTop;
                if (scrollHeight > 0) {
                    int pad = 0;
                    // A tall item is scrolled only up to its top edge
                    if ((parentHeight + yOffset) > UpgradeBadgeView.totalUpgradeCount) {
                        if ((pad = outRect.top
                                - UpgradeBadgeView.upgradeType) > 0) {
                            scrollHeight = pad;
                        } else {
                            scrollHeight = 0;
                        }
                    }

                    if (scrollHeight > 0) {
                        mListView.smoothScrollBy(scrollHeight, 0);
                    }
                }
            }
        };
        mUpgradeAdapter.setExpendViewListener(mExpendViewListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout holds four mutually exclusive states (upgrade list, loading, recommendation
        // layout, empty); the code below starts in the loading state.
        mRootView = inflater.inflate(LayoutRes.app_upgrade_list, container, false);
        mListView = (ListView) mRootView.findViewById(IdRes.upgrade_list_view);

        mCountLayout = (LinearLayout) mRootView.findViewById(IdRes.upgrade_count_layout);
        mCountText = (TextView) mRootView.findViewById(IdRes.upgrade_count_text);
        if (null != mListView) {
            mListView.setScrollingCacheEnabled(false);
        }

        mAnimIn = AnimationUtils.loadAnimation(getActivity(), AnimRes.anim_in);
        mAnimOut = AnimationUtils.loadAnimation(getActivity(), AnimRes.anim_out);
        // The instant variants load the same animations with zero duration, so the end state
        // applies immediately.
        mAnimInInstant = AnimationUtils.loadAnimation(getActivity(), AnimRes.anim_in);
        mAnimInInstant.setDuration(0L);
        mAnimOutInstant = AnimationUtils.loadAnimation(getActivity(), AnimRes.anim_out);
        mAnimOutInstant.setDuration(0L);
        // setFillAfter keeps the final transformation on the view after the animation ends.
        mAnimIn.setFillAfter(true);
        mAnimOut.setFillAfter(true);
        mAnimOutInstant.setFillAfter(true);

        mAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        mAnimOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        mListView.setCacheColorHint(ColorRes.transparent);
        mListView.setSelector(ColorRes.transparent);

        mErrorView = mRootView.findViewById(IdRes.recommend_layout);
        mPullDownView = (PullDownView) mErrorView.findViewById(IdRes.pull_down_view);
        mPullDownView.hidePinnedView();
        // A plain list is bound inside the pull-down view, and mAdapter drives its items, clicks
        // and scrolling.
        mPullListView = mPullDownView.bindListView(ListViewType.NORMAL);
        mPullListView.setOnItemClickListener(mAdapter);
        mPullListView.setAdapter(mAdapter);
        mPullDownView.setScrollListener(mAdapter);

        mEmptyView = mRootView.findViewById(IdRes.empty_layout);
        Button emptyButton = (Button) mEmptyView.findViewById(IdRes.empty_button);
        // Reports the tab show, then switches the host to main tab 2; nothing happens if the
        // activity is gone or does not implement MainTabSwitcher.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((getActivity() != null)) {
                    FragmentActivity activity = getActivity();
                    if (activity == null
                            || !(activity instanceof MainTabSwitcher)) {
                        return;
                    }
                    String tabStr = "1_" + getString(StringRes.tab_main_manage) + "("
                            + getString(StringRes.tab_upgrade) + ")";
                    KInfocHelper.reportTabShow(tabStr);
                    ((MainTabSwitcher) activity)
                            .setMainTabCurrentTab(2);
                }
            }
        });

        mLoadingView = mRootView.findViewById(IdRes.loading_layout);

        mEmptyText = (TextView) mRootView.findViewById(IdRes.empty_text);

        mUpgradeButton = (Button) mRootView.findViewById(IdRes.upgrade_all_button);
        // The current label picks the action: a label starting with either upgrade-all prefix
        // starts a bulk upgrade (mode 0), any other label calls mode 1 and restores the normal
        // background.
        mUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mClicking blocks re-entry while a click is being handled; the finally block
                // resets it even on an early return.
                if (mClicking) {
                    return;
                }

                mClicking = true;
                try {
                    if (null == mUpgradeAdapter) {
                        return;
                    }

                    String text = mUpgradeButton.getText().toString();

                    if (!text
                            .startsWith(DaemonApplication.mContext.getResources().getString(
                                    StringRes.upgrade_all_prefix))
                            && !text
                                    .startsWith(DaemonApplication.mContext.getResources()
                                            .getString(StringRes.upgrade_all_prefix_alt))) {
                        sUpgradeAll = false;
                        // The button look changes only when the helper reports that it handled the
                        // click.
                        if (mUpgradeAdapter.handleDownloadClick(1, mUpgradeButton)) {
                            mUpgradeButton.setBackgroundDrawable(getResources()
                                    .getDrawable(DrawableRes.upgrade_all_bg));
                            KInfocHelper.reportOneKeyUp(
                                    UpgradeBadgeView.getDisplayType(), 3);
                            if (null != mUpgradeAdapter) {
                                mUpgradeAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        sUpgradeAll = true;
                        if (mUpgradeAdapter.handleDownloadClick(0, mUpgradeButton)) {
                            mUpgradeButton.setText(getResources().getString(StringRes.upgrade_all_running));
                            mUpgradeButton.setBackgroundDrawable(getResources()
                                    .getDrawable(DrawableRes.upgrade_all_running_bg));
                        }
                    }
                } catch (Resources.NotFoundException e) {
                } finally {
                    mClicking = false;
                }
                mClicking = false;
            }
        });

        if (null != mUpgradeButton) {
            // Lets the helper change the button's label and state itself.
            mUpgradeAdapter.setActionButton(mUpgradeButton);
        }

        mListView.setAdapter(mUpgradeAdapter);
        // The helper is also the scroll listener; its scroll messages come back through
        // handleMessage.
        mListView.setOnScrollListener(mUpgradeAdapter);

        // Loading stays visible until onResume's refresh chooses the real state.
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        // Start mark for load timing; refreshData and showEmpty set the finish time and report it.
        StartupTimer.getInstance().setLastTabLoadTime(
                System.currentTimeMillis());

        return mRootView;
    }

    @Override
    public void onResume() {
        // refreshData has to run first: applyPendingAction searches the helper's items, which
        // updateData has just filled.
        super.onResume();
        initData();
        applyPendingAction();

    }

    /**
     * Bundle code 1 marks the initial load for startup timing.
     */
    @Override
    public void initData() {
        refreshData(1);
    }
    
    private void initAdapter(){
    	// The host activity must implement PopupWindowHost, or this cast throws
    	// ClassCastException.
    	mAdapter = new NormalAppAdapter(getActivity(), mDataSource, (PopupWindowHost)getActivity(), 7);
    	((NormalAppAdapter) mAdapter).findSectionIndex(1);
    	((NormalAppAdapter)mAdapter).setArea(4001);
    	((NormalAppAdapter)mAdapter).setUseItemIndex(true);
    	((NormalAppAdapter)mAdapter).setCardStyle(mTabType);
    }

    /**
     * Set from outside the fragment and consumed once by the next applyPendingAction.
     */
    private static int sPendingAction = 0;
    public static int sSecondMask = 0;
    public static int sFirstMask = 0;
    public static String sPendingPkgName = "";

    public static void setPendingAction(int param) {
        sPendingAction = param;
    }

    /**
     * Cases 1 and 2 need a preference equal to 1, network state 3 and bit 0 of the matching mask;
     * the ternary yields 1 or 0 before the mask, so sFirstMask 3 gives 1 and 3 = 1 (true) while 2
     * gives 0. Cases 3 and 4 only need network state 3. all turns on sUpgradeAll; single starts
     * one download.
     */
    final void applyPendingAction() {
        boolean all = false;
        boolean single = false;
        switch (sPendingAction) {
            case 1:
                all = ((((PushPreferences.getUpgradeAppListPca() == 1) &&
                        ConnectionChangedReceiver.getNetworkState(getActivity()) == 3) ? 1 : 0) & sFirstMask) == 1;
                break;
            case 2:
                single = ((((PushPreferences.getUpgradeSuperAppPca() == 1) &&
                        ConnectionChangedReceiver.getNetworkState(getActivity()) == 3) ? 1 : 0) & sSecondMask) == 1;
                break;

            case 3:
                all = (ConnectionChangedReceiver.getNetworkState(getActivity()) == 3);
                break;

            case 4:
                single = (ConnectionChangedReceiver.getNetworkState(getActivity()) == 3);
                break;

            default:
                break;
        }

        if (all == true) {
            if (null == mUpgradeAdapter) {
                return;
            }
            sUpgradeAll = true;
            mUpgradeAdapter.setActionButton(mUpgradeButton);
        } else if (single == true && !StringUtil.isBlank(sPendingPkgName)
                && null != mUpgradeAdapter) {
            // Linear search of the helper's items for sPendingPkgName; it stops at the first
            // match, and each item is assumed to be an AppInfo.
            for (int i = 0; i < mUpgradeAdapter.getCount(); ++i) {
                AppInfo info = (AppInfo) mUpgradeAdapter.getItem(i);
                if (info.getPkname().equals(sPendingPkgName)) {
                    if (mListView != null) {
                        // Only download types -3, -2 and 1 start a download with a popup; any
                        // other state leaves the app alone.
                        switch (info.getDownLoadType()) {
                            case -3:
                            case -2:
                            case 1:
                                DownloadManager
                                        .getInstance()
                                        .startAppDownloadWithPopup(info, null,
                                                null, null);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            }
        }

        // Clearing every pending field means one setPendingAction triggers at most one run.
        sPendingAction = 0;
        sFirstMask = 0;
        sSecondMask = 0;
        sPendingPkgName = "";
    }

    /**
     * bundle is 1 from initData, 2 from update and 3 from upgradefinish; only 1 and 3 report
     * startup timing. The method does nothing until onCreateView has set mRootView.
     */
    private void refreshData(int bundle) {
        if (null != mRootView) {
            int iDownloadCount = 0;

            UpgradeListUtils.splitUpgradeApps(mUpdateList, mIgnoredList);
            updateCount();

            // Gives the number of update entries whose download is in progress; it is compared
            // below with the eligible count.
            iDownloadCount = UpgradeListUtils.updateDownloadStates(mUpdateList);

            Resources res = DaemonApplication.mContext.getResources();
            // Either list being non-empty shows the upgrade list, so ignored apps alone keep the
            // list visible.
            if ((null != mUpdateList && mUpdateList.size() > 0)
                    || (null != mIgnoredList && mIgnoredList.size() > 0)) {
                if (bundle == 1) {
                    StartupTimer.getInstance().setDrawFinishTime(
                            System.currentTimeMillis());
                    StartupTimer.getInstance().reportStartTime(3, 2);
                } else if (bundle == 3) {
                    StartupTimer.getInstance().setDrawFinishTime(
                            System.currentTimeMillis());
                    StartupTimer.getInstance().reportStartTime(3, 1);
                }

                mListView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                // The helper takes the new lists before any label or visibility change, so
                // notifyDataChanged below redraws the current data.
                mUpgradeAdapter.updateData(mUpdateList, mIgnoredList);
                if (mUpdateList.size() > 0) {
                    mUpgradeAdapter.setVisibleFlag(true);
                    mUpgradeButton.setVisibility(View.VISIBLE);
                } else {
                    mUpgradeButton.setVisibility(View.GONE);
                    mUpgradeAdapter.setVisibleFlag(false);
                }

                requestAdIfMissing();

                // Counts the updates that a bulk upgrade can cover, leaving out signature types 1
                // and 2 and download types 2, 8 and 3.
                int count = 0;
                for (int i = 0; i < mUpdateList.size(); i++) {
                    AppInfo info = mUpdateList.get(i);
                    if (info.getSignatureType() != 1 && info.getSignatureType() != 2 &&
                            info.getDownLoadType() != 2 &&
                            info.getDownLoadType() != 8 &&
                            info.getDownLoadType() != 3) {
                        count++;
                    }
                }
                // Example: 5 updates with one of signature type 1 give count 4; with sUpgradeAll
                // set and 4 downloads running the button reads running, but with 3 running
                // sUpgradeAll is cleared and the label goes back to upgrade all.
                if (iDownloadCount > 0 && sUpgradeAll
                        && iDownloadCount >= count) {

                    mUpgradeButton.setText(res
                            .getString(StringRes.upgrade_all_running));
                    mUpgradeButton.setBackgroundDrawable(res
                            .getDrawable(DrawableRes.upgrade_all_running_bg));
                    // Listeners get the full update count while a bulk upgrade runs, and 0 when
                    // there is nothing to upgrade.
                    UpgradeListUtils.notifyListeners(mUpdateList.size());
                } else {
                    if (sUpgradeAll == true) {
                        sUpgradeAll = false;
                    }

                    if (mUpdateList.size() == 0) {
                        mUpgradeButton.setVisibility(View.GONE);
                        mUpgradeButton.setVisibility(View.GONE);
                        UpgradeListUtils.notifyListeners(0);
                    } else {
                        mUpgradeButton.setVisibility(View.VISIBLE);
                        mUpgradeButton.setVisibility(View.VISIBLE);
                        mUpgradeButton.setText(res
                                .getString(StringRes.upgrade_all));
                        mUpgradeButton.setBackgroundDrawable(res
                                .getDrawable(DrawableRes.upgrade_all_bg));
                        notifyDataChanged();
                    }
                }

                // Runs after the button's visibility is final, because the margin depends on it.
                updateListMargin();

                checkLoadMore();
            } else {
                // No upgrades: with no network the empty view shows; while the manager is still
                // checking, loading shows; otherwise the recommendation list is requested once or
                // shown from cache.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showEmpty();
                } else {
                    if (AppUpgradeManager2.getInstance().isRunning()) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mErrorView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.GONE);
                        mUpgradeButton.setVisibility(View.GONE);
                        UpgradeListUtils.notifyListeners(0);
                        return;
                    } else {
                        if(mServerList == null || mServerList.size() == 0){
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("id", 160);
                            params.put("page", 1);
                            params.put("rows", 18);
                            // The reply arrives in this class's onResult; the id, page and rows
                            // values are passed through unchanged.
                            AppManager.getInstance().loadImageWithParams(mTabType, this, 10,
                                    params);
                        } else {
                            showUpgradeList();
                            if(mAdapter != null){
                                mAdapter.setScrollable(true);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows the header with the formatted count, for example 3 updates put 3 into
     * upgrade_count_format, and hides it when the list is empty.
     */
    private void updateCount() {
        if (mUpdateList == null) {
            mCountLayout.setVisibility(View.GONE);
            return;
        }

        int updateCount = mUpdateList.size();

        if (updateCount <= 0) {
            mCountLayout.setVisibility(View.GONE);
        } else {
            Resources res = getActivity().getResources();
            String countTips = String.format(res.getString(StringRes.upgrade_count_format),
                    updateCount);

            // An empty formatted text leaves the header's visibility as it was.
            if (TextUtils.isEmpty(countTips)) {
                return;
            }
            mCountLayout.setVisibility(View.VISIBLE);
            mCountText.setText(countTips);
        }
    }

    /**
     * Reports the promo card as seen when a footer exists and the last row is visible.
     */
    private void checkLoadMore() {
        if (mListView.getFooterViewsCount() > 0) {
            if (mAdController != null) {
                if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    mAdController.reportPromo();
                }
            }
        }
    }

    /**
     * Reserves a bottom margin only when the upgrade button is hidden; the cast assumes the list
     * sits in a RelativeLayout.
     */
    private void updateListMargin() {
        if (null != mUpgradeButton && null != mListView) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();

            if (mUpgradeButton.getVisibility() == View.GONE) {
                lp.bottomMargin = getResources().getDimensionPixelSize(
                        DimenRes.upgrade_list_bottom_margin);
            } else {
                lp.bottomMargin = 0;
            }
            mListView.setLayoutParams(lp);
        }
    }

    /**
     * Reports load timing with code 0, shows the empty view, hides the button and tells listeners
     * the count is 0.
     */
    public void showEmpty() {
        StartupTimer.getInstance().setDrawFinishTime(System.currentTimeMillis());
        StartupTimer.getInstance().reportStartTime(3, 0);
        mListView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyText.setText(StringRes.no_upgrade_text);
        mLoadingView.setVisibility(View.GONE);

        mUpgradeButton.setVisibility(View.GONE);
        UpgradeListUtils.notifyListeners(0);

        // The statistic goes out only while the helper has no rows, and only the first time.
        if (isListEmpty() && (false == mRequestedOnce)) {
            mRequestedOnce = true;
            reportTabStatistics(0, 0);
        }
    }

    public void onRefreshDone() {
    }

    public void checkFooterCount() {
        if (AppConfig.getCutDownFlow() > 0L && mListView.getFooterViewsCount() > 0) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image requests still waiting are cancelled while the fragment is not visible.
        FaceImageManager.getInstance().cancelPendingRequests();
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no upgrade callback refreshes the views while they are being
        // torn down.
        AppUpgradeManager2.getInstance().removeListener(this);
        if (mUpgradeAdapter != null) {
            mUpgradeAdapter.clearData();
        }

        if (null != mAdapter) {
        	mAdapter.release();
        }

        if (null != mServerList) {
            mServerList.clear();
        }

        if (null != mUpdateList) {
            mUpdateList.clear();
        }

        if (null != mIgnoredList) {
            mIgnoredList.clear();
        }

        // Nulling sInstance makes mResultCallback ignore ad replies that arrive later.
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public void update() {
        // Called by the upgrade manager; code 2 refreshes without reporting startup timing.
        refreshData(2);
    }

    @Override
    public void upgradefinish() {
        // Code 3 reports startup timing with result 1 once the upgrade check ends.
        refreshData(3);
    }

    @Override
    public void thirdAppupgrade(String pkgName, boolean upgrade) {
    }

    @Override
    public void onCheckAllChanged(boolean bsetUpgradeAll) {
        sUpgradeAll = bsetUpgradeAll;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are ignored once the fragment is detached or its activity is finishing.
        if (getActivity() == null ||getActivity() != null && getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // what 1 redraws the list, what 2 carries an Integer scroll position and what 3 a Boolean
        // load-more flag.
        if (msg.what == 1) {
            if ((mUpdateList != null) && (mUpdateList.size() >= 0)) {
            	notifyDataChanged();
            }
            onRefreshDone();
            checkFooterCount();
        } else if (msg.what == 2) {
            // Direction tracking runs only on first load or when the position plus 3 differs from
            // the helper's count; moving down clears mPullFlag and moving up sets it.
            if (((Integer) msg.obj) + 3 != mUpgradeAdapter.getCount()
                    || mFirstLoad) {
                if (((Integer) msg.obj) == 0 && !mFirstLoad) {
                    if ((mUpdateList != null) && (mUpdateList.size() > 0)) {
                    }
                } else {
                    if (((Integer) msg.obj) > mLastPosition) {
                        if (mPullFlag) {
                            mPullFlag = false;
                        }
                    } else if (((Integer) msg.obj) < mLastPosition) {
                        if (!mPullFlag) {
                            mPullFlag = true;
                            if (mUpdateList != null && mUpdateList.size() > 0) {
                            }
                        }
                    }
                }
            }
            // The last position is stored for every scroll message, whichever branch ran.
            mLastPosition = (Integer) msg.obj;
        } else if (msg.what == 3) {
            boolean more = (Boolean) msg.obj;
            if (!more || mLoadMoreEnabled) {
            }
            // The flag is read from msg.obj here too, so the stored value always matches the
            // latest message.
            mLoadMoreEnabled = (Boolean) msg.obj;
        }
    }

    private void notifyDataChanged() {
        if (null != mUpgradeAdapter) {
            mUpgradeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when the helper is missing or has no rows.
     */
    public boolean isListEmpty() {
        boolean empty = true;
        if ((mUpgradeAdapter != null) && (mUpgradeAdapter.getCount() != 0)) {
            empty = false;
        }

        return empty;
    }

    private void requestAdIfMissing() {
        if (mAdView == null) {
            requestAds();
        }
    }

    public void requestAds() {
        // The reply goes to mResultCallback, not to this fragment's own onResult, so the two
        // requests are handled apart.
        AppManager.getInstance().submitRequest(RequestFactory.create(279, 53,
                null), mResultCallback);
    }

    /**
     * At most one deferred task is pending: the old one is marked cancelled and dropped before a
     * new one is posted with a 500 ms delay.
     */
    public void scheduleShow() {
        if (mShowTask != null) {
            mShowTask.cancelled = true;
            mShowTask = null;
        }
        mShowTask = new DeferredInitTask(this);
        UiInstance.getInstance().postDelayed(mShowTask, 500L);
    }

    @Override
    public void onPageToShow(int position) {
        if (position == 0) {
            scheduleShow();
        } else {
            if (mShowTask != null) {
                mShowTask.cancelled = true;
                mShowTask = null;
            }
        }
    }

    DeferredInitTask mShowTask = null;
    PathTracker mDataSource = null;
    boolean mClicking = false;

    @Override
    public void scrollToPosition(int offset) {
        if (mListView != null) {
            mListView.smoothScrollToPosition(offset);
        }
    }

    /**
     * Handles the promo-card reply: the previous card reports its show and is released, then one
     * card is picked at random and its view is built.
     */
    private ResultCallback mResultCallback = new ResultCallback() {
        @Override
        public void onStateChange(int sourceId, int lastState, int newState, long requestId,
                                  long errorCode) {
        }
        
        @Override
        public void onResult(int sourceId, int resultCode, Response response) {
            if (sInstance == null) {
                return;
            }
            // Either a success code or any non-null data lets the reply through.
            if (response.getResponseCode() == ResponseCode.Succeed
                    || (response.getData() != null)) {
                if (mAdController != null) {
                    mAdController.reportShow();
                    mAdController = null;
                }
                Object data = response.getData();
                new ArrayList<Object>();
                SparseArray<?> cardsArray = null;
                if (data instanceof SparseArray<?>) {
                    cardsArray = (SparseArray<?>) data;
                }

                if (cardsArray != null) {
                    // The cards are expected under key 1 of the SparseArray as a list of
                    // UpgradePromoCard.
                    List<?> adCards = (List<?>) cardsArray.get(1);
                    if (adCards != null && adCards.size() > 0) {
                        Random rand = new Random();
                        // nextInt gives 0 up to size minus 1, so 3 cards give position 0, 1 or 2.
                        int position = rand.nextInt(adCards.size());
                        if (position >= adCards.size()) {
                            position = 0;
                        }

                        mAdController = (UpgradePromoCard) adCards.get(position);
                        mAdController.setListener(mDataSource);
                        mAdController.setItemId(sourceId);
                        mAdView = mAdController.createView(getActivity(), true);

                        // The card is told to prefetch only on Wi-Fi.
                        boolean prefetch = NetworkUtils.isWifiConnected(getActivity());
                        mAdController.refresh(false, prefetch);
                    }
                }
            }
        }
    };
    
    /**
     * Sends one tab-show record with fixed keys; showEmpty passes (0, 0) and showUpgradeList
     * passes (4001, 1) as area and action.
     */
    private void reportTabStatistics(int size, int bupgrade) {
        Bundle bundle = new Bundle();
        Resources res = DaemonApplication.mContext.getResources();
        String tabName = "2_" + res.getString(StringRes.tab_app_manage) + "_"
                + res.getString(StringRes.tab_upgrade) + "("
                + res.getString(StringRes.tab_upgrade_empty) + ")";
        bundle.putString("tabname", tabName);
        bundle.putInt("softid", 0);
        bundle.putInt("area", size);
        bundle.putString("apppage", "n");
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", 0);
        bundle.putInt("action", bupgrade);

        KInfocHelper.reportTabShowBundle(bundle);
    }
    
    /**
     * Merges all group items into a new mServerList, removes packages already known to the upgrade
     * manager and shows the rest; null or empty groups change nothing.
     */
    private void handleUpgradeList(ArrayList<ItemGroup> groups) {
        if (null != groups && groups.size() > 0) {
            mServerList = new ArrayList<AppInfo>();
            for (ItemGroup g : groups) {
                mServerList.addAll(g.getItems());
            }
            removeInstalled();
            showUpgradeList();
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing while iterating would
     * throw ConcurrentModificationException.
     */
    private void removeInstalled() {
        List<AppInfo> toRemove = new ArrayList<AppInfo>();
        for (AppInfo info : mServerList) {
            if (AppUpgradeManager2.getInstance().hasApp(info.getPkname())) {
                toRemove.add(info);
            }
        }
        if (toRemove.size() > 0) {
            mServerList.removeAll(toRemove);
        }
    }

    /**
     * Handles the recommendation list request from refreshData; its data is cast to GroupList.
     */
    @Override
    public void onResult(int sourceId, int resultCode, Response response) {
        if (response.getResponseCode() == ResponseCode.Succeed
                && (response.getData() != null)) {
            GroupList result = (GroupList) response.getData();
            // A successful reply with no groups, a failed reply or a reply without data falls
            // back to the empty view.
            if (result != null && result.getGroups().size() > 0) {
                handleUpgradeList(result.getGroups());
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }
    }

    @Override
    public void onStateChange(int sourceId, int lastState, int newState, long requestId,
                              long errorCode) {
    }
    
    /**
     * Needs a non-null mServerList; it switches to the recommendation layout only if that is not
     * already visible and the manager is not checking, then always passes the list to mAdapter and
     * reports statistics.
     */
    private void showUpgradeList() {
        if (mServerList.size() > 0) {
            if (mErrorView.getVisibility() != View.VISIBLE && !AppUpgradeManager2.getInstance().isRunning()) {
                mListView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mPullDownView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mUpgradeButton.setVisibility(View.GONE);
            }
            mAdapter.handleItem(mServerList);
            UpgradeListUtils.notifyListeners(0);

            reportTabStatistics(4001, 1);
        } else {
            showEmpty();
        }
    }
}
