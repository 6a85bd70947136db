/*
 * Shows the installed apps in a sortable, checkable list and uninstalls the checked ones. Apps go
 * either one by one to the system uninstaller, or as a queued batch through AppUninstallManager
 * with a progress dialog when auto-uninstall is enabled and root is available. Loading is
 * deferred: initData posts InitAppUninstallRunnable, which builds mAppBeanList, fills first
 * letters and APK sizes, queues background size calculation, sorts with the current comparator and
 * attaches the adapter. Package added and removed broadcasts, the size engine's scan-over callback
 * and sort-tab clicks all change mAppBeanList and the adapter in UiInstance posts, then resort.
 * Checked items are held as positions into mAppBeanList, so a tab change or a scan-over clears
 * them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PinyinUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AppEventListener;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.CAppEventReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.queue.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUninstallManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UninstallListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.UninstallCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.UninstallPresenter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MainTabSwitcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.BaseDownloadFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.view.LoadingDialog;
import com.drarivik.root.core.FeatureSwitch;
import com.drarivik.root.core.RootChecker;
import com.drarivik.root.core.RootListener;
import com.drarivik.stat.KInfocHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 卸载列表界面
 * 拿到BroadcastReceiver应用安装卸载的通知，消息更新列表
 */


public class AppUninstallActivity extends BaseDownloadFragment implements View.OnClickListener, DialogClickListener,
                                                                          UninstallCallback, PkgSizeCalculateEngine.OnScanListener, RootListener {

    /**
     * Inflated only on the first onCreateView and returned unchanged afterwards; onDestroy nulls
     * it, which turns the show* methods into no-ops.
     */
    private View mRootView = null;
    ListView mListView = null;
    AppUninstallAdapter mAppUninstallAdapter = null;
    /**
     * Built in initItemListeners and handed to the adapter; it keeps the adapter's checked
     * positions in step with the row check boxes.
     */
    private AppUninstallItem.OnUninstallCheckChangeListener mOnCheckedChangeListener = null;
    private CompoundButton.OnCheckedChangeListener mAllCheckedChangeListener = null;


    private View.OnClickListener mClickListener = null;
    private AppEventListener mAppEventListener = null;

    /**
     * Current sort key, one of the COMPARAT* constants below; it starts as 1,
     * COMPARATOR_TYPE_SIZE, and is passed to ComparatorFactory, to the adapter and to the batch
     * report.
     */
    int mComparatorType = 1;
    IUninstallSortBase mSortBase = null;
    /**
     * Backing list handed to the adapter's constructor; the adapter's checked positions are
     * indexes into this list.
     */
    ArrayList<AppInfo> mAppBeanList = null;
    /**
     * Set while an InitAppUninstallRunnable is pending, so a second initData call cannot post
     * another one; cleared when the runnable finishes or when posting throws.
     */
    private boolean mIsInitData = false;

    private AppUninstallItem.OnExpendViewOpen mOnExpendViewOpen = null;
    /**
     * Screen height and main tab height in pixels, read once in initItemListeners and used by
     * openItemView to decide how far to scroll an expanded row.
     */
    private int mScreenHeight = 0, mMainTabH = 0;

    AppUninstallManager mAppUninstallManager = null;
    private SideLetterBar mSiderLetterBar;
    /**
     * Progress dialog for the auto batch, held softly and recreated by autoBatchUninstall if it
     * has been reclaimed.
     */
    SoftReference<LoadingDialog> mBatchUninstallDialog = null;
    /**
     * Created once by initResultListener and reused for every later batch manager.
     */
    UninstallListener mResultListener = null;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static AppUninstallActivity instance = null;
    private static final String TAG = "AppUninstallActivity";
    private TextView mTipsLetterTextView;

    /**
     * Becomes true only in showNoAppTip; ListDataFreshRunnable reloads only while it is true.
     */
    private boolean mHasLoadData = false;

    /**
     * The latest delayed reload posted by asynRequestDataChanged; older ones are marked invalid
     * instead of being removed from the queue.
     */
    ListDataFreshRunnable mRefreshListDataRunnable = null;

    private TextView mSoftCountTextView = null;
    private TextView mSystemSizeTextView = null;

    private TextView mSizeTextView = null;
    private TextView mSetupTimeTextView = null;
    private TextView mSoftNameTextView = null;
    private LinearLayout mSortLayout = null;
    private LinearLayout mUninstallLayout = null;

    private Button mBatchBtn = null;

    /**
     * Forwarded to the adapter in initAdapter, so it must be set before the adapter is built; -1
     * until then.
     */
    private int viewId = -1;

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Sort keys understood by ComparatorFactory; only COMPARATOR_TYPE_FIRSTLETTER enables the side
     * letter bar and section jumps.
     */
    public static final int COMPARATPR_TYPE_FREQUENCY = 0;
    public static final int COMPARATOR_TYPE_SIZE = 1;
    public static final int COMPARATOR_TYPE_SETUP_TIME = 2;
    public static final int COMPARATOR_TYPE_FIRSTLETTER = 3;

    private static final int AUTO_UNINSTALL_REQUEST = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAppEventListener();
        // The listener must exist before registering, so initAppEventListener runs first;
        // broadcasts then reach this object until onDestroy unregisters it.
        CAppEventReceiver.registerAppEventLisener(mAppEventListener);
        // Lets onScanOver resort the list when PkgSizeCalculateEngine finishes a scan; paired with
        // the unregister in onDestroy.
        PkgSizeCalculateEngine.getInstance().registerScanOverListener(this);

        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the cached view, so none of the lookups or listeners below are set up
        // twice.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutRes.app_uninstall, container, false);
            mListView = (ListView) mRootView.findViewById(android.R.id.list);

            /**
             * 禁用ListView滚动时自动绘制的Cache
             */
            if (mListView != null) {
                mListView.setScrollingCacheEnabled(false);
            }

            View loadingView;
            Button refreshBtn;

            // The loadingView variable is reused: first for the loading layout, then for the empty
            // layout that holds the refresh button; both stay hidden until the data decides which
            // state to show.
            loadingView = mRootView.findViewById(IdRes.loading_layout);
            loadingView.setVisibility(View.GONE);

            loadingView = mRootView.findViewById(IdRes.empty_layout);
            loadingView.setVisibility(View.GONE);

            refreshBtn = (Button) loadingView.findViewById(IdRes.empty_go_button);
            mSiderLetterBar = (SideLetterBar) mRootView.findViewById(IdRes.side_letter_bar);
            mTipsLetterTextView = (TextView) mRootView.findViewById(IdRes.tips_letter_text);
            mSoftCountTextView = (TextView) mRootView.findViewById(IdRes.soft_count_text);
            mSystemSizeTextView = (TextView) mRootView.findViewById(IdRes.system_size_text);
            mSizeTextView = (TextView) mRootView.findViewById(IdRes.sort_size_text);
            mSetupTimeTextView = (TextView) mRootView.findViewById(IdRes.sort_setup_time_text);
            mSoftNameTextView = (TextView) mRootView.findViewById(IdRes.sort_name_text);
            mSortLayout = (LinearLayout) mRootView.findViewById(IdRes.sort_layout);
            mUninstallLayout = (LinearLayout) mRootView.findViewById(IdRes.uninstall_layout);
            mBatchBtn = (Button) mRootView.findViewById(IdRes.batch_uninstall_button);

            mBatchBtn.setOnClickListener(this);
            // Disabled until at least one row is checked; updateUninstallBtnStatus re-enables it.
            mBatchBtn.setEnabled(false);
            mSizeTextView.setOnClickListener(this);
            mSetupTimeTextView.setOnClickListener(this);
            mSoftNameTextView.setOnClickListener(this);

            mSiderLetterBar.setTextView(mTipsLetterTextView);
            mSiderLetterBar
                    .setOnTouchingLetterChangedListener(new SideLetterBar.OnTouchingLetterChangedListener() {

                        @Override
                        public void onTouchingLetterChanged(String s) {
                            // Letter jumps only apply in first-letter sort; in other sorts the
                            // position stays -1 and the list is not moved, as it is when the
                            // adapter finds no section for the letter.
                            int position = mComparatorType == COMPARATOR_TYPE_FIRSTLETTER
                                    ? mAppUninstallAdapter.getPositionForSection(s.charAt(0)) : -1;

                            if (position != -1) {
                                mListView.setSelection(position);
                            }
                        }
                    });

            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the host implements MainTabSwitcher, the empty-state button reports the
                    // click and switches the host to main tab 2; other hosts ignore the click.
                    if (getActivity() != null) {
                        FragmentActivity host = getActivity();
                        if (host != null && host instanceof MainTabSwitcher) {
                            //上传统计记录信息
                            String action = DaemonApplication.mContext.getResources().getString(StringRes.report_empty_button) + "("
                                    + DaemonApplication.mContext.getResources().getString(StringRes.report_uninstall_page) + ")";
                            KInfocHelper.reportTabShow("1_" + action);

                            ((MainTabSwitcher) host).setMainTabCurrentTab(2);
                        }
                    }
                }
            });
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData loads only when no adapter exists yet; otherwise the button label and rows are
        // refreshed so changes made while paused are shown.
        initData();
        if(mAppUninstallAdapter!=null) {
            updateUninstallBtnStatus();
            mAppUninstallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag that both batch uninstall paths set to true.
        CConstant.debugFlag = false;
        if (mAppEventListener != null) {
            // Unregistered so package broadcasts after destruction no longer post work against
            // this object.
            CAppEventReceiver.unregisterAppEventLisener(mAppEventListener);
            mAppEventListener = null;
        }
        if(mAppUninstallAdapter!=null) {
            mAppUninstallAdapter.clear();
            mAppUninstallAdapter = null;
        }
        // Detaches the adapter before the list reference is dropped; the whole sequence relies on
        // onCreateView having set mListView.
        mListView.setAdapter(null);
        mListView = null;

        mRootView = null;
        AppUninstallItem.clearExpendItem();

        // Clears the static handle so getInstance stops returning the destroyed screen.
        instance = null;
        ComparatorFactory.clear();

        if (mAppBeanList != null) {
            mAppBeanList.clear();
        }

        PkgSizeCalculateEngine.getInstance().unRegisterScanOverListener(this);
    }

    @Override
    public void initData() {
        // Schedules a load only when no adapter exists and none is pending, so repeated onResume
        // or reload calls build the list once.
        if (mAppUninstallAdapter == null && mIsInitData == false) {
            mIsInitData = true;

            try {
                // Posted with a 20 ms delay; if posting throws, the flag is reset so a later
                // initData can try again.
                UiInstance.getInstance().postDelayed(new InitAppUninstallRunnable(),
                        20);
            } catch (Exception e) {
                mIsInitData = false;
                Logger.logException(TAG, e);
            }
        }
    }

    public void setComparatorType(final int type,final boolean isSlide) {
        // Does nothing until an adapter exists. The comparator is created at once, but the sort
        // and redraw are posted through UiInstance.
        if (mAppUninstallAdapter != null) {
            mComparatorType = type;
            mSortBase = ComparatorFactory.createComparatorSort(mComparatorType);
            UiInstance.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if ( mAppUninstallAdapter != null) {
                        mSortBase.sortList(mAppBeanList);
                        mAppUninstallAdapter.setmSortType(mComparatorType);
                        // isSlide is true on a tab change, which clears all checks and invalidates
                        // the rows. false keeps the checked positions and only notifies a data
                        // change.
                        if(isSlide) {
                            mAppUninstallAdapter.makeAllUnChecked();
                            mAppUninstallAdapter.notifyDataSetInvalidated();
                        }else{
                            mAppUninstallAdapter.notifyDataSetChanged();
                        }

                        updateUninstallBtnStatus();
                    }
                }
            });
           // Reports action 30 for the first-letter sort and 31 for any other; it is sent right
           // away, before the posted sort runs.
           sendTabShow(type==COMPARATOR_TYPE_FIRSTLETTER?30:31);
        }
    }

    /**
     * 初始化Adapter
     */
    final void initAdapter() {
        // The app list is loaded even with no host, but the adapter and item listeners are created
        // only when getActivity returns a host.
        Activity host = getActivity();

        mAppBeanList = new ArrayList<AppInfo>();
        PackageUtils.loadInstalledApps(mAppBeanList, 1,host);
        // First letters and APK file sizes are set synchronously. The size engine is then asked
        // for each app, and onScanOver, registered with the same engine in onCreate, resorts when
        // it reports a scan over.
        setFirstLetterAndSize(mAppBeanList);
        calculateBeanSize(mAppBeanList);
        mSortBase = ComparatorFactory.createComparatorSort(mComparatorType);
        mSortBase.sortList(mAppBeanList);
        if (host != null) {
            mAppUninstallAdapter = new AppUninstallAdapter(getActivity(), mAppBeanList);
            mAppUninstallAdapter.setViewId(viewId);
            initItemListeners();
            mAppUninstallAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mAppUninstallAdapter.setOnExpendViewOpenListener(mOnExpendViewOpen);
        }
        // Runs after mAppBeanList is assigned, which initPhoneSpace needs for the app count.
        initPhoneSpace();
    }

    final void updateUninstallBtnStatus() {
        // Requires a non-null adapter; callers check it first.
        if (mAppUninstallAdapter.getCheckedNum() == 0) {
            mBatchBtn.setEnabled(false);
            mBatchBtn.setText(StringRes.batch_uninstall);
        } else {
            mBatchBtn.setEnabled(true);
            // Sums getSizeInt over the checked positions and divides twice by 1024. Checked sizes
            // of 3,145,728 and 1,048,576 give 4,194,304 / 1024 / 1024 = 4.0 for the label.
            double size = 0;
            for (Integer postion : mAppUninstallAdapter.getCheckedList())
                size += mAppBeanList.get(postion).getSizeInt();
            double mSize = size / 1024 / 1024;
            // A total of zero or less is shown as 0.1 so the label never reads zero.
            if (mSize <= 0) mSize = 0.1;
            mBatchBtn.setText(getString(StringRes.batch_uninstall_count_size, mAppUninstallAdapter.getCheckedNum(), mSize));
        }
    }

    private void initItemListeners() {
        mOnCheckedChangeListener = new AppUninstallItem.OnUninstallCheckChangeListener() {
            @Override
            public void onCheckedChangeListener(int position, boolean isChecked) {
                // If the bean at that position already has the requested state, nothing is added
                // or removed, so a repeated event cannot count a row twice.
                if (mAppBeanList != null && isChecked == mAppBeanList.get(position).isChecked()) {
                    return;
                }
                if ( mAppUninstallAdapter != null) {
                    if (isChecked) {
                        mAppUninstallAdapter.addChecked(position);
                    } else {
                        mAppUninstallAdapter.removeChecked(position);
                    }
                    updateUninstallBtnStatus();
                }
            }
        };

        Resources res = DaemonApplication.mContext.getResources();
        // Read once here; openItemView compares row bounds against these pixel values.
        mScreenHeight = res.getDisplayMetrics().heightPixels;
        mMainTabH = res.getDimensionPixelOffset(DimenRes.main_tab_height);
        mOnExpendViewOpen = new AppUninstallItem.OnExpendViewOpen() {
            @Override
            public void openItemView(int postion, int y) {
                // Only rows currently on screen can be measured; getChildAt takes an index
                // relative to the first visible position, and the row's parent supplies the
                // geometry.
                if (postion < mListView.getFirstVisiblePosition() ||
                        postion > mListView.getLastVisiblePosition()) return;

                View parent = (View) mListView.getChildAt(postion - mListView
                        .getFirstVisiblePosition()).getParent();
                if (parent != null) {
                    int h = parent.getHeight();
                    int top = parent.getTop();
                    int bottom = parent.getBottom();

                    // h becomes the visible part of the parent: trimmed by the part above the top
                    // and by the part below the screen height.
                    if (top < 0) h += top;
                    if (bottom > mScreenHeight) h -= bottom - mScreenHeight;
                    // Worked case with screen 1920 and tab height 150: bottom 2100 gives 2100 -
                    // 1920 + 50 = 230 > 150, so the list scrolls by 180. Bottom 1950 gives 80, so
                    // it scrolls by 80 only when the touch y plus 50 is below the visible height
                    // h.
                    if (bottom - mScreenHeight + 50 > mMainTabH) {
                        mListView.smoothScrollBy(bottom - mScreenHeight, 0);
                    } else if (y + 50 < h) {
                        mListView.smoothScrollBy(bottom - mScreenHeight + 50, 0);
                    }
                }
            }
        };
    }

    /** 自动卸载 */
    final void autoBatchUninstall(final ArrayList list) {
        // Null or empty lists return without touching the dialog. An existing manager is cleared
        // and replaced, so each batch starts with a fresh queue and uninstalled count.
        if (list == null || list.size() <= 0) return;
        if (mAppUninstallManager != null) {
            mAppUninstallManager.clear();
            mAppUninstallManager = null;
        }
        if (mAppUninstallManager == null) {
            mAppUninstallManager = new AppUninstallManager();
        }
        LoadingDialog dlg = null;

        // The progress dialog is created once and then reused through a soft reference. If it has
        // been reclaimed, a new one is created and kept.
        if (mBatchUninstallDialog == null) {
            // If no dialog can be shown, the batch is abandoned before anything is queued.
            dlg = DialogUtil.showUninstallDialog(this, 2);
            if (dlg == null) return;
            mBatchUninstallDialog = new SoftReference<LoadingDialog>(dlg);
        } else {
            dlg = mBatchUninstallDialog.get();

            if (dlg == null) {
                dlg = DialogUtil.showUninstallDialog(this, 2);
                if (dlg == null) return;
                mBatchUninstallDialog = new SoftReference<LoadingDialog>(dlg);
            }
        }

        // Cleared again in onDestroy.
        CConstant.debugFlag = true;

        final LoadingDialog lDlg = dlg;

        final int size = list.size();
        // The counter starts at "1/N" before any callback arrives; a batch of 5 shows "1/5".
        lDlg.setSubMessage(DaemonApplication.mContext.getResources()
                .getString(StringRes.uninstall_progress, "1/" + size));
        // Queuing starts 1200 ms after the dialog is shown. The listener is set before enqueueAll
        // so the first progress callback reaches the dialog. The null check covers a cancel in
        // between, because onClick with confirm 2 nulls the manager.
        UiInstance.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                initResultListener();
                if (mAppUninstallManager != null) {
                    mAppUninstallManager.setListener(mResultListener);
                    mAppUninstallManager.enqueueAll(list, DaemonApplication.mContext);
                }
            }
        }, 1200);

        // Shown at once, before the delayed enqueue runs.
        dlg.show();
    }

    /** 系统卸载 */
    final void sysBatchUninstall(final ArrayList list) {
        // The application context, not the activity, is passed to AppInstallHelper for each
        // package.
        if (list == null) return;
        Context host = getActivity();
        if (host == null) return;

        CConstant.debugFlag = true;
        host = host.getApplicationContext();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Every element must be null or an AppDownloadManager, or this cast throws
            // ClassCastException. Nulls and elements that are not AppInfo are skipped.
            AppDownloadManager manage = (AppDownloadManager) list.get(i);
            if (manage == null) continue;
            if (!(manage instanceof AppInfo)) continue;
            /**
             * 根据包名卸载
             */
            AppInfo info = (AppInfo) manage;
            AppInstallHelper.uninstallPackage(host, info.getPkname());
        }
    }


    /**
     * Runs on the UiInstance queue. It builds the data, attaches the adapter when both it and the
     * list view exist, chooses the empty or content state, and clears mIsInitData last.
     */
    final class InitAppUninstallRunnable implements Runnable {
        @Override
        public void run() {
            initAdapter();
            if (mListView != null && mAppUninstallAdapter != null) {
                mListView.setAdapter(mAppUninstallAdapter);
            }
            if (isEmpty()) {
                showNoAppTip();
            } else {
                showContent();
            }
            mIsInitData = false;
        }
    }

    private void initAppEventListener() {
        // Only package-added and package-removed actions are handled; each is posted through
        // UiInstance and skipped while no adapter exists.
        mAppEventListener = new AppEventListener() {
            @Override
            public void onAppEvent(final String action, final String pkgName) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if ( mAppUninstallAdapter != null) {
                                boolean isPackageAdded = false;
                                try {
                                    // Packages flagged FLAG_SYSTEM, and names the package manager
                                    // cannot find, are not added to the list.
                                    PackageManager pManager = getActivity().getPackageManager();
                                    ApplicationInfo appInfo = pManager.getApplicationInfo(pkgName, 0);
                                    isPackageAdded = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) ? false : true;
                                } catch (PackageManager.NameNotFoundException e) {
                                    isPackageAdded = false;
                                }
                                if (isPackageAdded) {
                                    AppInfo bean = new AppInfo();
                                    // The new bean gets the same first letter, APK size and engine
                                    // size request as beans from the initial load.
                                    PackageUtils.fillAppInfo(bean, pkgName, getActivity());
                                    setFirstLetterAndSize(bean);
                                        PkgSizeCalculateEngine.getInstance().requestPkgCalculate(bean); // 请求计算应用大小。
                                    // getIndexOfBean gives the middle index of the current list;
                                    // setComparatorType below then resorts, so the final place
                                    // follows the sort key.
                                    int index = getIndexOfBean(bean);

                                    if ( mAppUninstallAdapter != null)
                                        mAppUninstallAdapter.insert(bean, index);
                                    showContent();
                                    // Storage figures are reread 2 s later through updataSysCount.
                                    updataSysCount();

                                    /* 应用完成安装后根据相应的排序方式来重新排列 */
                                    setComparatorType(mComparatorType,false);
                                }
                            }
                        }
                    });
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if ( mAppUninstallAdapter != null) {
                                if (mAppBeanList == null) {
                                    return;
                                }
                                // The row is found by package name; -1 or any index outside
                                // mAppBeanList ends the update without a resort.
                                int postion = mAppUninstallAdapter.getAppBeanIndexFromPkName(pkgName);
                                if (postion < 0 || postion >= mAppBeanList.size()) {
                                    return;
                                }
                                AppInfo bean = mAppBeanList.get(postion);
                                if (bean != null && mAppUninstallAdapter != null) {
                                    mAppUninstallAdapter.remove(bean, postion);
                                    // The toast appears only for beans whose auto-uninstall flag
                                    // is set; both batch paths shown here set it false.
                                    if (bean.isAtuoUninstalling()) {
                                        Toast.makeText(DaemonApplication.mContext, DaemonApplication.mContext.getResources().getString(StringRes.app_uninstalled, bean.getName()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                updataSysCount();
                                /* 应用完成卸载后根据相应的排序方式来重新排列 */
                                setComparatorType(mComparatorType, false);

                                // Removing the last app switches the screen to the empty state.
                                if (mAppUninstallAdapter != null && mAppUninstallAdapter.getCount() <= 0) {
                                    showNoAppTip();
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    final class UpdataSysCountRunnable implements Runnable {
        @Override
        public void run() {
            initPhoneSpace();
        }
    }

    final void updataSysCount() {
        // Runs initPhoneSpace after 2000 ms, not immediately.
        UiInstance.getInstance().postDelayed(new UpdataSysCountRunnable(), 2000);
    }

    /**
     * 新安装的应用放在姓名列表里的位置
     *
     * @param bean
     * @return Index
     */
    final int getIndexOfBean(AppInfo bean) {
        // Returns the middle index of mAppBeanList, or 0 for a null bean, a null list or an empty
        // list. With 7 items, end is 6 and the position is 0 + (6 - 0) / 2 = 3. With 0 items, end
        // is -1 and the position stays 0.
        int size = 0;
        int start = 0;
        int end = 0;
        int position = 0;
        AppInfo tempInfo = null;

        if (bean != null && mAppBeanList != null) {
            size = mAppBeanList.size();
            end = size - 1;

            if (end >= 0) {
                tempInfo = mAppBeanList.get(position = start + (end - start) / 2);
            }

            // The midpoint always lies between 0 and size - 1, so this clamp keeps it unchanged.
            if (position < 0) {
                position = 0;
            } else if (position > size) {
                position = size;
            }
        }

        return position;
    }

    private void setFirstLetterAndSize(ArrayList<AppInfo> appList) {
        // Applies the single-bean version to each entry; a null list is ignored.
        if (appList != null) {
            int size = appList.size();
            for (int i = 0; i < size; ++i) {
                setFirstLetterAndSize(appList.get(i));
            }
        }
    }

    private void setFirstLetterAndSize(AppInfo bean) {
        if (bean != null) {
            String pinyin = PinyinUtils.toPinyinLetters(bean.getName());
            String first = null;

            // A blank pinyin string files the app under "#". Otherwise its first character is
            // uppercased: a pinyin starting with "w" gives "W", while one starting with a digit
            // falls to "#", which is how it is grouped for the letter bar.
            if (StringUtil.isBlank(pinyin) == true) {
                bean.setFirstLetter("#");
            } else {
                first = pinyin.substring(0, 1).toUpperCase();
                if (first.matches("[A-Z]")) {
                    bean.setFirstLetter(first);
                } else {
                    bean.setFirstLetter("#");
                }
            }

            String tStrSoureApkUrl = bean.getSoureApkUrl();
            bean.getSizeInt();

            // The size is the length of the APK file at the source path; File.length() returns 0
            // for a missing file, and a null path leaves the size unchanged.
            if (tStrSoureApkUrl != null) {
                final File tFile = new File(tStrSoureApkUrl);
                bean.setSize(tFile.length());
            }
        }
    }

    final void showLoading() {
        // Loading, list and empty layouts are mutually exclusive; each show* method makes one
        // visible and hides the other two.
        if (mRootView != null) {
            mRootView.findViewById(IdRes.loading_layout).setVisibility(View.VISIBLE);
            mRootView.findViewById(android.R.id.list).setVisibility(View.GONE);
            mRootView.findViewById(IdRes.empty_layout).setVisibility(View.GONE);
        }
    }

    final void showContent() {
        if (mRootView != null) {
            mRootView.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            mRootView.findViewById(IdRes.loading_layout).setVisibility(View.GONE);
            mRootView.findViewById(IdRes.empty_layout).setVisibility(View.GONE);
        }
    }

    final void showNoAppTip() {
        if (mRootView != null) {
            mRootView.findViewById(IdRes.loading_layout).setVisibility(View.GONE);
            mRootView.findViewById(android.R.id.list).setVisibility(View.GONE);
            mRootView.findViewById(IdRes.empty_layout).setVisibility(View.VISIBLE);

            //上传统计记录信息
            String action = DaemonApplication.mContext.getResources().getString(StringRes.report_no_app) + "_"
                    + DaemonApplication.mContext.getResources().getString(StringRes.report_uninstall_page) + "("
                    + DaemonApplication.mContext.getResources().getString(StringRes.report_no_app_detail) + ")";
            // The empty state is reported each time it is shown, not only the first time.
            KInfocHelper.reportTabShow("2_" + action);
            TextView appCount = (TextView) mRootView.findViewById(IdRes.empty_tip_text);
            if (appCount != null) {
                appCount.setText(StringRes.uninstall_no_app_tip);
            }

            // This is the only place mHasLoadData becomes true, so delayed reloads act only after
            // an empty state has been seen.
            mHasLoadData = true;
        }
    }

    private void showUninstallDialog(final ArrayList<AppInfo> list) {
        // The dialog shows the number of apps; confirm value 1 starts an uninstall, and any other
        // value does nothing.
        DialogHelper.showCountDialog(getActivity(), list.size(), new DialogDismissListener() {

            @Override
            public void onDialogDismiss(DialogInterface dialog, int confirm) {
                if (confirm == 1) {
                    // When root is supported but not yet recorded, and the batch auto-uninstall
                    // tip should be shown, the list goes to UninstallPresenter with this object as
                    // its callbacks, and no batch report is sent.
                    if (RootChecker.isRootSupported() && !AppConfig.isGetRoot() && AppConfig.shouldShowAutoUninstallTipsBatch()) {
                        new UninstallPresenter(list, AppUninstallActivity.this, AppUninstallActivity.this).onUninstallClick(null);
                    } else {
                        // With auto-uninstall enabled, a rooted device uninstalls in a batch at
                        // once; otherwise root is requested and onRootListener picks the path
                        // later. With it disabled, each app goes to the system uninstaller.
                        if (FeatureSwitch.getInstance().isAutoUninstallEnabled()) {
                            if (RootChecker.isRooted()) {
                                autoBatchUninstall(list);
                            } else {
                                RootChecker.getInstance().requestRoot(AppUninstallActivity.this);
                            }
                        } else {
                            sysBatchUninstall(list);
                        }

                        KInfocHelper.reportAppUninstallBatch(list, UninstallUtils.getSortTypeForReport(mComparatorType));
                    }
                }
            }
        });
    }

    final void initResultListener() {
        // Built only once; later batches reuse the same listener, which reads the current
        // mAppUninstallManager and dialog each time.
        if (mResultListener == null) {
            mResultListener = new UninstallListener() {
                @Override
                public void onPreUninstall(final int total, int index) {
                    // The index is zero-based. Index 2 of 5 shows "3/5" and sets progress to 3 / 5
                    // = 0.6.
                    final int hasDone = index + 1;
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog dlg = mBatchUninstallDialog.get();
                            if (dlg != null) {
                                dlg.setSubMessage(DaemonApplication.mContext.getResources()
                                        .getString(StringRes.uninstall_progress, hasDone + "/" + total));
                                dlg.setProgress((float) hasDone / total);
                            }
                        }
                    });
                }

                @Override
                public void onResult(final int total, int index, boolean success) {
                    final int hasDone = index + 1;
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the callback for the last item closes the dialog and shows the
                            // summary.
                            if (hasDone == total) {
                                if (mBatchUninstallDialog != null) {
                                    LoadingDialog dlg = mBatchUninstallDialog.get();
                                    if (dlg != null) {
                                        dlg.dismiss();
                                    }
                                }
                                int uninstalled;
                                if (mAppUninstallManager != null) {
                                    uninstalled = mAppUninstallManager.getUninstalledCount();
                                } else {
                                    uninstalled = 0;
                                }
                                // Compares the manager's uninstalled count with the total. Total 5
                                // with 3 uninstalled gives the partial message with 3 and 2; a
                                // manager that is gone counts as 0 uninstalled.
                                if (uninstalled == total) {
                                    Toast.makeText(DaemonApplication.mContext, DaemonApplication.mContext.getResources()
                                            .getString(StringRes.uninstall_all_success, total), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DaemonApplication.mContext, DaemonApplication.mContext.getResources()
                                            .getString(StringRes.uninstall_partial_result, uninstalled, total - uninstalled), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            };
        }
    }

    @Override
    public void onStartUninstall(AppInfo item) {

    }

    @Override
    public void onStartSysUninstall(AppInfo item) {

    }

    @Override
    public void onStartUninstallList(ArrayList<AppInfo> list) {
        // The list-based callbacks forward to the batch paths; the single-app callbacks above do
        // nothing.
        if (list != null) {
            autoBatchUninstall(list);
        }
    }

    @Override
    public void onStartSysUninstallList(ArrayList<AppInfo> list) {
        if (list != null) {
            sysBatchUninstall(list);
        }
    }

    @Override
    public void onRootListener(int status) {
        if ( mAppUninstallAdapter != null) {
            // The batch is rebuilt from the adapter's current checked positions, not from the list
            // shown in the dialog.
            ArrayList checkedList = mAppUninstallAdapter.getCheckedList();
            if (checkedList == null) {
                return;
            }

            if (mAppBeanList == null || mAppBeanList.size() <= 0) {
                return;
            }

            int size = checkedList.size();
            final ArrayList<AppInfo> list = new ArrayList<AppInfo>(size);

            for (int i = 0; i < size; ++i) {
                AppInfo bean = mAppBeanList.get((Integer) checkedList.get(i));
                if (bean != null) {
                    bean.setIsAtuoUninstalling(false);
                    list.add(bean);
                }
            }

            // Status 0 records root as obtained and starts the auto batch 1200 ms later. Status 1
            // records it as not obtained and falls back to the system uninstaller. Any other
            // status only clears the auto-uninstall flags.
            if (status == 0) {
                AppConfig.setGetRoot(true);
                UiInstance.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            autoBatchUninstall(list);
                        }
                    }
                }, 1200);

            } else if (status == 1) {
                AppConfig.setGetRoot(false);
                UiInstance.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            sysBatchUninstall(list);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(ClickButton button, Object tag, int confirm) {
        // Confirm value 2 stops the batch: it toasts the count done so far, detaches the listener
        // so later results no longer touch the dialog, then clears and drops the manager. Other
        // values are ignored.
        switch (confirm) {
            case 2:
                if (mAppUninstallManager != null) {
                    Toast.makeText(DaemonApplication.mContext, DaemonApplication.mContext.getResources().getString(StringRes.uninstall_cancelled_count, mAppUninstallManager.getUninstalledCount()), Toast.LENGTH_SHORT).show();
                    mAppUninstallManager.setListener(null);
                    mAppUninstallManager.clear();
                    mAppUninstallManager = null;
                }
                break;
            default:
                break;
        }
    }

    public static AppUninstallActivity getInstance() {
        return instance;
    }

    public boolean isEmpty() {
        // True before the first load, after onDestroy clears the list, and when no apps are
        // listed.
        return (mAppBeanList == null || mAppBeanList.size() <= 0);
    }

    public boolean hasLoadData() {
        return mHasLoadData;
    }

    public void asynRequestDataChanged() {
        // A pending reload is marked invalid instead of removed; it still runs but does nothing.
        // Two calls 100 ms apart leave only the second one to reload, 500 ms after it was posted.
        if (mRefreshListDataRunnable != null) {
            mRefreshListDataRunnable.mIsInvalid = true;
            mRefreshListDataRunnable = null;
        }

        mRefreshListDataRunnable = new ListDataFreshRunnable();
        UiInstance.getInstance().postDelayed(mRefreshListDataRunnable, 500);
    }

    @Override
    public void onPageToShow(int index) {
        // Page 2 schedules a reload; any other page cancels the pending one.
        if (index == 2) {
            asynRequestDataChanged();
        } else {
            if (mRefreshListDataRunnable != null) {
                mRefreshListDataRunnable.mIsInvalid = true;
                mRefreshListDataRunnable = null;
            }
        }
    }

    final class ListDataFreshRunnable implements Runnable {
        boolean mIsInvalid = false;

        ListDataFreshRunnable() {
        }

        @Override
        public void run() {
            // Reloads only after an empty state has been shown and while not invalidated; initData
            // itself acts only when no adapter exists.
            if (AppUninstallActivity.this.hasLoadData() == true) {
                if (mIsInvalid == false) {
                    AppUninstallActivity.this.initData();
                }

            }


            // The field is cleared only if it still holds this runnable, so a newer pending reload
            // is kept.
            if (mRefreshListDataRunnable == this) {
                mRefreshListDataRunnable = null;
            }
        }
    }

    /**
     * Each app is queued with PkgSizeCalculateEngine.
     */
    private void calculateBeanSize(ArrayList<AppInfo> mAppList) {
        int size = mAppList.size();
        for (int i = 0; mAppList != null && i < size; ++i) {
            PkgSizeCalculateEngine.getInstance().requestPkgCalculate(mAppList.get(i));
        }
    }

    private void sendTabShow(int action) {
        //上传统计记录信息
        Bundle info = new Bundle();
        // All fields are fixed except action: 30 and 31 for sort changes, 32 for the batch button.
        info.putString("tabname", "n");
        info.putInt("softid", 0);
        info.putInt("area", 4200);
        info.putString("apppage", "n");
        info.putString("content1", "n");
        info.putString("content2", "n");
        info.putInt("site", 0);
        info.putInt("action", action);
        KInfocHelper.reportTabShowBundle(info);
    }

    @Override
    public void onStartScan(String path) {

    }

    @Override
    public void onScanOver() {
        // The resort is posted to the UI thread. The new order puts other apps at the checked
        // positions, so the checks are cleared.
        UiInstance.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The comparator is rebuilt from mComparatorType so the resort uses the current
                // tab.
                mSortBase = ComparatorFactory.createComparatorSort(mComparatorType);
                if (mSortBase != null && mAppBeanList != null) {
                    mSortBase.sortList(mAppBeanList);
                    if (mAppUninstallAdapter != null) {
                        mAppUninstallAdapter.makeAllUnChecked();
                        mAppUninstallAdapter.notifyDataSetInvalidated();
                        updateUninstallBtnStatus();
                    }
                }
            }
        });
    }

    final void initPhoneSpace() {
        // Free space is derived as total minus used; both figures are formatted with
        // getSizeAndUnit.
        long count = UninstallUtils.getSysTotal();
        long used = UninstallUtils.getSysUsed();
        String info = UninstallUtils.getSizeAndUnit(count - used);
        if (mSoftCountTextView != null) {
            // Reads mAppBeanList.size(), so the list must already exist whenever the count view
            // does.
            mSoftCountTextView.setText(DaemonApplication.mContext.getResources()
                    .getString(StringRes.installed_app_count, mAppBeanList.size())
                    + "   " + DaemonApplication.mContext.getResources()
                    .getString(StringRes.apps_used_space, UninstallUtils.getSizeAndUnit(used)));
        }
        if (mSystemSizeTextView != null) {
            mSystemSizeTextView.setText(DaemonApplication.mContext.getResources().getString(
                    StringRes.phone_free_space, info));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each sort tab gets the selected background and light text, and the other two are reset.
        // The side letter bar is visible only for the name sort.
        if (id == IdRes.sort_size_text) {
            mSizeTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_selected));
            mSetupTimeTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_light));
            mSoftNameTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_light));
            mSizeTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_light));
            mSetupTimeTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_text));
            mSoftNameTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_text));
            mSiderLetterBar.setVisibility(View.GONE);
            setType(COMPARATOR_TYPE_SIZE);
        } else if (id == IdRes.sort_setup_time_text) {
            mSetupTimeTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_selected));
            mSizeTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_light));
            mSoftNameTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_light));
            mSetupTimeTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_light));
            mSizeTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_text));
            mSoftNameTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_text));
            mSiderLetterBar.setVisibility(View.GONE);
            setType(COMPARATOR_TYPE_SETUP_TIME);
        } else if (id == IdRes.sort_name_text) {
            mSoftNameTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_selected));
            mSetupTimeTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_light));
            mSizeTextView.setBackgroundColor(getResources().getColor(ColorRes.sort_tab_light));
            mSoftNameTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_light));
            mSetupTimeTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_text));
            mSizeTextView.setTextColor(getResources().getColor(ColorRes.sort_tab_text));
            mSiderLetterBar.setVisibility(View.VISIBLE);
            setType(COMPARATOR_TYPE_FIRSTLETTER);
        } else if (id == IdRes.batch_uninstall_button) {
            // Builds the batch from the checked positions, skipping any position that is not below
            // the list size, and clears each bean's auto-uninstall flag.
            ArrayList list = mAppUninstallAdapter.getCheckedList();
            int size = list.size();
            ArrayList<AppInfo> appList = new ArrayList<AppInfo>(size);
            int appSize = mAppBeanList.size();
            for (int i = 0; i < size; i++) {
                if (appSize > (Integer) list.get(i)) {
                    AppInfo bean = mAppBeanList.get((Integer) list.get(i));
                    bean.setIsAtuoUninstalling(false);
                    appList.add(bean);
                }
            }
            // The test uses the checked count, so the dialog can open with fewer apps than were
            // checked if some positions were skipped.
            if (size > 0) {
                showUninstallDialog(appList);
                sendTabShow(32);
            } else {
                Toast.makeText(getActivity(), StringRes.uninstall_none_checked, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setType(int type) {
        // Tapping the current tab resorts and keeps the checks; another tab adjusts the layout,
        // then resorts and clears the checks.
        if (mComparatorType == type) {
            setComparatorType(type,false);
        } else {
            displaySilderBar(type);
            setComparatorType(type,true);
        }
    }

    /**
     * 设置滑动条的位置
     *
     * @param type
     */
    private void displaySilderBar(int type) {
        // Frequency, size and time sorts give the sort layout full width with no right margin, and
        // the uninstall layout its normal margin. The first-letter sort adds right margins that
        // leave room for the side letter bar.
        switch (type) {
            case COMPARATPR_TYPE_FREQUENCY:
            case COMPARATOR_TYPE_SIZE:
            case COMPARATOR_TYPE_SETUP_TIME:
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mSortLayout.getLayoutParams();
                linearLayoutParams.rightMargin = 0;
                linearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                mSortLayout.setLayoutParams(linearLayoutParams);
                // The list view gets the same LayoutParams object as the sort layout, so both end
                // up with the same width and margins.
                mListView.setLayoutParams(linearLayoutParams);
                RelativeLayout.LayoutParams uninstallLayoutParams = (RelativeLayout.LayoutParams) mUninstallLayout.getLayoutParams();
                uninstallLayoutParams.rightMargin = this.getResources().getDimensionPixelSize(DimenRes.uninstall_margin_right);
                mUninstallLayout.setLayoutParams(uninstallLayoutParams);
                break;
            case COMPARATOR_TYPE_FIRSTLETTER:
                linearLayoutParams = (LinearLayout.LayoutParams) mSortLayout.getLayoutParams();
                linearLayoutParams.rightMargin = this.getResources().getDimensionPixelSize(DimenRes.sort_margin_right_letter);
                mSortLayout.setLayoutParams(linearLayoutParams);
                mListView.setLayoutParams(linearLayoutParams);
                uninstallLayoutParams = (RelativeLayout.LayoutParams) mUninstallLayout.getLayoutParams();
                uninstallLayoutParams.rightMargin = this.getResources().getDimensionPixelSize(DimenRes.uninstall_margin_right_letter);
                mUninstallLayout.setLayoutParams(uninstallLayoutParams);
                break;
            default:
                break;
        }
    }
}
