/*
 * Drives the app-management tab. It shows a memory gauge with buttons, an upgrade list and a
 * nine-item tool grid. Header and grid clicks open report, web or tool screens through UiInstance,
 * and most of them also send a KInfocHelper stats report. MemoryScanTask callbacks collect scan
 * items, and a worker thread posts memory figures to uiHandler so the text updates run on the UI
 * thread. refreshContent runs from onResume while visibleToUser is set. It restarts the scan,
 * reloads upgrade data and uses up the one-shot flags the host sets. Screens started for result
 * come back through request code 2, whose result code picks the next screen.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.SwitchActivityLauncher;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.Listener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.ListenerHub;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.ManageAppItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.MemoryScanTask;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.ScanProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.updatecheck.UpdateCheckListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.updatecheck.UpdateChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ModuleLauncher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MainTabSwitcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.UninstallUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeListUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.view.ObservableScrollView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.ScanProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.ScrollListener;
import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeManager;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeManager;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.base.stats.AppStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Takes part in five callback contracts: upgrade-manager callbacks, listener-hub events,
 * memory-scan progress, update-check results and scroll changes. onCreate registers the first two
 * and onDestroy removes them. The scan and update-check listeners are handed to MemoryScanTask and
 * UpdateChecker when those are built. The scroll observer is set on the scroll view in
 * initAnimation.
 */
public class AppManageFragment extends BasicFragment implements
        UpgradeCallback, Listener, ScanProgressListener, UpdateCheckListener,
        ScrollListener {
    UpgradeLayoutView upgradeLayout;
    private GridView gridView;
    private UpdateChecker appScanner;
    private ItemAdapter gridAdapter;
    private LinearLayout headerLayout;
    private LinearLayout memoryLayout;
    private LinearLayout storageLayout;
    private LinearLayout wifiLayout;
    /**
     * Copied from the host in onAttach only when the host is a MainTabActivity, and 0 otherwise.
     * It is the first argument of every reportManagementFunction call.
     */
    private int manageStateType;
    /**
     * Last value of SelfUpgradeManager.hasNewVersion(). cleanAndHideBadge reads it to pick report
     * value 2 (an upgrade was pending) or 1, and then clears it.
     */
    private boolean hasUpgrade;
    /**
     * Lets updateUpgradeBadge make the badge visible only once per fragment. After
     * cleanAndHideBadge hides it, a later refresh keeps it hidden even while a new version is
     * still reported.
     */
    private boolean badgeShown;
    ScanProgressView scanProgressView;
    private Button optimizeButton;
    private Button cleanButton;
    private TextView memoryPercentText;
    private TextView memoryPercentText2;
    private TextView statusText;
    private TextView availMemText;
    private TextView totalMemText;
    private TextView usedMemText;
    private TextView hintText;
    private View upgradeBadge;
    /**
     * Set by the host through setVisibleToUser. onResume refreshes only while it is true, so a
     * hidden tab that resumes does no scan or reporting.
     */
    private boolean visibleToUser = false;
    boolean resumedOnce = false;
    private boolean loadStarted = false;
    /**
     * Makes AppStats.setActive(true) run at most once per fragment instance, however often the tab
     * becomes visible.
     */
    private boolean appStatsReported = false;
    /**
     * Gates refreshMemoryIfVisible and tryShowDeferredContent. While false, no scan restarts and
     * no deferred report opens.
     */
    boolean visibleFlag = true;
    int usedMemoryPercent = 0;
    /** Available memory as the last progress sweep (MemorySweepRunnable) measured it. */
    long availableMemory = 0;
    /**
     * Set in onDestroyView. Handler messages, animator frames and posted runnables can arrive
     * after the views are gone, so they check this before touching any view.
     */
    boolean viewDestroyed = false;
    /**
     * Item count from the latest onScanItem. reportScanResult caps it at 10000 for the "times"
     * field.
     */
    int itemCount = 0;
    int focusState = 0;
    /**
     * Set by setScanSource and read by openPendingAction. 1 opens the settings-style report, 3 the
     * clean report, 5 the memory report and 6 the storage report. The starting 0 opens nothing.
     */
    private int pendingAction = 0;
    /**
     * Set by setManageTab. It is passed to the upgrade layout as its download mode and sent as
     * "source" or "sourceFrom" in reports. The value 3 makes openMemoryReport send sourceFrom 2.
     */
    int manageTab = 0;
    /**
     * Set on the first pre-draw, so adjustLayoutHeight runs once with measured sizes.
     * refreshContent also requires it before it runs the collapse scroll.
     */
    boolean animationDone = false;
    int lastMeasuredHeight = 0;
    AppManageAnimationHelper animationHelper = new AppManageAnimationHelper();
    ObservableScrollView scrollView = null;
    /**
     * The scrollY sampled on the previous checkScrollState call. When a new sample equals it, the
     * scroll has settled.
     */
    private int lastScrollY = 0;
    /**
     * The scrollY at touch-down. checkScrollState subtracts it from the settled position to get
     * the gesture's direction.
     */
    int scrollDelta = 0;

    /**
     * Set by the host. It works with the one-shot entryAnimPending and dataPending flags, so the
     * first-visit collapse scroll and the first wifi page each happen once.
     */
    private boolean firstVisible = false;
    private boolean entryAnimPending = true;
    private boolean dataPending = true;
    /**
     * When set, refreshContent starts an update check. openWifiPage clears it, and startScan
     * leaves it as it is.
     */
    private boolean hasPendingCheck = false;

    /**
     * Filled once in initViews from stored upgrade apps, pruned in place by reloadUpgradeData, and
     * set to null in onDestroy. A reload runnable queued before destruction returns early when it
     * finds null.
     */
    ArrayList<AppInfo> upgradeList = new ArrayList<AppInfo>();
    /**
     * Receives the second half of splitUpgradeApps and is never bound to a view here.
     */
    private ArrayList<AppInfo> upgradeListFiltered = new ArrayList<AppInfo>();
    /**
     * Cleared when a scan reports its memory totals and appended to for each scanned item.
     * showDeferredContent opens nothing while it is empty.
     */
    ArrayList<ManageAppItem> memoryItems = new ArrayList<ManageAppItem>();

    /**
     * Stays -1 until setViewId is called. It is sent as "viewId" to every report screen and
     * AppManager request.
     */
    private int viewId = -1;

    /**
     * Sent as "pageUrl" by openGameCenter to the web-page screen (id 20).
     */
    private final String gameCenterUrl = "http://www.browser.example/game/?f=cms";

    /**
     * Created on the first refreshMemoryIfVisible and reused after that. The report openers fall
     * back to 0 when it is null. reportScanResult (source 1) and showCleanDone read it directly,
     * so they rely on a scan having been started.
     */
    MemoryScanTask memoryScanner = null;

    /**
     * Together with scanFinished and a non-empty memoryItems, this decides when
     * showDeferredContent opens the storage report. refreshMemoryIfVisible resets both flags, so
     * each new scan must finish before the report can open again.
     */
    private boolean autoOpenRequested = false;
    private boolean scanFinished = false;
    /**
     * Keeps the hidden-tab speedup report (reportScanResult(1, 8)) to once per visible period.
     * setVisibleToUser(false) resets it.
     */
    private boolean speedupReported = false;

    long lastUpdateTime = 0;
    /**
     * Positions match the order of the maps built in initGridView (0 to 8). Where a branch both
     * logs and opens, it logs first, so the report goes out even if the launch fails.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position == 0) {
                openTrafficPage();
            } else if (position == 1) {
                openGameCenter();
            } else if (position == 2) {
                logActionReport("appstore_speedup_wifi", 1, 6220);
                // Tool 2 does the same as the optimize button and the progress ring: it opens the
                // optimize report and logs event (1, 4, 2).
                openOptimizeReport();
                logEvent(1, 4, 2);
            } else if (position == 3) {
                openBatteryPage();
                logActionReport("appstore_speedup_battery", 1, 5420);
            } else if (position == 4) {
                logActionReport("appstore_speedup_clean", 1, 5720);
                openCleanReport();
                logEvent(1, 2, 2);
            } else if (position == 5) {
                logActionReport("appstore_speedup_memory", 1, 5620);
                // The grid passes the current manageTab as sourceFrom. A return from a report
                // passes 11 instead (see onActivityResult).
                openMemoryReport(manageTab);
            } else if (position == 7) {
                logActionReport("appstore_speedup_storage", 1, 5700);
                openStorageReport(manageTab);
            } else if (position == 6) {
                // Goes through an external cleaner app if one of two known packages is installed.
                // Otherwise it shows the manual dialog.
                checkThirdAppMaster();
            } else if (position == 8) {
                cleanAndHideBadge();
            }
        }
    };
    // 5: percent text, 6: memory texts, 7: scroll settle check
    Handler uiHandler = new Handler() {
        // Handler() binds to the looper of the thread that built the fragment. Worker threads,
        // such as the one in loadDataLater, use it to get view updates onto that thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // msg.obj must be an Integer. sendPercentMessage boxes its int for this.
                    setPercentText(((Integer) msg.obj).intValue());
                    break;
                case 6:
                    // The object is the two-element array from sendMemoryMessage, with available
                    // memory at index 0 and total memory at index 1.
                    long mems[] = (long[]) msg.obj;
                    updateMemoryTexts(mems[0], mems[1]);
                    break;
                case 7:
                    // The object is the scroll view that checkScrollState passed when it
                    // rescheduled itself 5 ms later.
                    checkScrollState((View) msg.obj);
                    break;
            }
        }
    };

	/**
	 * initViews passes viewId to the upgrade layout only once. A call after onCreateView changes
	 * the ids sent with reports but not the layout's id.
	 */
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and removal in onDestroy, so upgrade and hub callbacks
        // can arrive while the view is destroyed. reloadUpgradeData checks for that.
        registerListeners();
    }

    private void registerListeners() {
        AppUpgradeManager2.getInstance().addListener(this);
        ListenerHub.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_app_manage, container, false);
        // initViews runs first because it finds the views, and the animation setup needs the
        // scroll view and the header views bound by the helper.
        initViews(view);
        initAnimation(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so manageStateType is set before any report that uses
        // it.
        if (activity != null && activity instanceof MainTabActivity)
            manageStateType = ((MainTabActivity) activity).getManageStateType();
    }

    /**
     * The touch listener records scrollY on ACTION_DOWN and starts the settle polling on
     * ACTION_UP. It returns false so the scroll view still scrolls and flings. The pre-draw
     * listener stays attached, but the animationDone flag limits the layout fix to the first
     * frame, and returning true lets every draw go ahead.
     */
    private void initAnimation(final View root) {
        animationHelper.bindViews(root);
        scrollView = (ObservableScrollView) root
                .findViewById(IdRes.manage_scroll_view);
        scrollView.setScrollObserver(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollDelta = v.getScrollY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    checkScrollState(v);
                }
                return false;
            }
        });
        root.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        if (!animationDone) {
                            animationDone = true;
                            adjustLayoutHeight(root);
                        }
                        return true;
                    }
                });
    }

    /**
     * Sets the spacer to the header's height so the content starts below the header. It then makes
     * the spacer plus content at least headerHeight minus the threshold plus the tab bar height,
     * so short content can still scroll far enough to collapse the header. Example: header 300,
     * threshold 50, tab bar 150 give a minimum of 400. Content measured at 80 gives 80 + 300 =
     * 380, so the content height is set to 400.
     */
    void adjustLayoutHeight(View view) {
        View contentView = view.findViewById(IdRes.content_layout);
        View spacerView = view.findViewById(IdRes.header_spacer);
        int headerHeight = animationHelper.getHeaderHeight();
        int scrollThreshold = animationHelper.getScrollThreshold();
        ViewGroup.LayoutParams params = spacerView.getLayoutParams();
        params.height = headerHeight;
        spacerView.setLayoutParams(params);

        int measuredHeight = contentView.getMeasuredHeight() + headerHeight;
        int minHeight = headerHeight
                - scrollThreshold
                + getActivity().findViewById(IdRes.main_tab_bar)
                .getHeight();

        if (measuredHeight < minHeight) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = minHeight;
            contentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the same minimum as adjustLayoutHeight but compares only the content's measured height,
     * without the header, and then smooth-scrolls to the top. Example: a minimum of 400 and
     * content of 350 set the content to 400 before the scroll.
     */
    void resetScrollPosition(View gradientHeader,
                                     ObservableScrollView scrollView) {
        int headerHeight = animationHelper.getHeaderHeight();
        int scrollThreshold = animationHelper.getScrollThreshold();
        View contentView = gradientHeader.findViewById(IdRes.content_layout);
        int measuredHeight = contentView.getMeasuredHeight();
        int minHeight = headerHeight
                - scrollThreshold
                + getActivity().findViewById(IdRes.main_tab_bar)
                .getHeight();

        if (measuredHeight < minHeight) {
            ViewGroup.LayoutParams param = contentView.getLayoutParams();
            param.height = minHeight;
            contentView.setLayoutParams(param);
        }
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Binds every view, sets up the click handlers and the gauge, binds the stored upgrade list,
     * builds the grid, and starts the background load. It must run before any handler message or
     * refresh touches these fields.
     */
    private void initViews(View v) {
        scanProgressView = (ScanProgressView) v
                .findViewById(IdRes.scan_progress_view);
        optimizeButton = (Button) v.findViewById(IdRes.optimize_button);
        cleanButton = (Button) v.findViewById(IdRes.clean_button);
        memoryPercentText = (TextView) v.findViewById(IdRes.memory_percent_text);
        memoryPercentText2 = (TextView) v.findViewById(IdRes.memory_percent_text2);
        statusText = (TextView) v.findViewById(IdRes.status_text);
        availMemText = (TextView) v.findViewById(IdRes.avail_mem_text);
        totalMemText = (TextView) v.findViewById(IdRes.total_mem_text);
        usedMemText = (TextView) v.findViewById(IdRes.used_mem_text);
        hintText = (TextView) v.findViewById(IdRes.hint_text);
        headerLayout = (LinearLayout) v.findViewById(IdRes.header_layout);
        memoryLayout = (LinearLayout) v.findViewById(IdRes.memory_layout);
        storageLayout = (LinearLayout) v.findViewById(IdRes.storage_layout);
        wifiLayout = (LinearLayout) v.findViewById(IdRes.wifi_layout);
        upgradeBadge = v.findViewById(IdRes.upgrade_badge);
        memoryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMemoryPage();
                logActionReport("appstore_memory", 1, 5760);
            }
        });
        storageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openStorageReport(manageTab);
                logActionReport("appstore_speedup_storage", 1, 5700);
            }
        });
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWifiPage();
            }
        });
        // The ring sweeps from 155 to 385 degrees, a 230-degree arc. These bounds and the display
        // flags are set before init(), and the animation and bitmap options after it.
        scanProgressView.setMinAngle(155);
        scanProgressView.setMaxAngle(385);
        scanProgressView.setShowArc(false);
        scanProgressView.init();
        scanProgressView.setAnimationDisabled(true);
        scanProgressView.setShowBitmap(false);
        scanProgressView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptimizeReport();
                logEvent(1, 4, 2);
            }
        });
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptimizeReport();
                logEvent(1, 4, 2);
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCleanReport();
                logEvent(1, 2, 2);
            }
        });
        upgradeLayout = (UpgradeLayoutView) v.findViewById(IdRes.upgrade_layout);
        // A null result leaves the list empty. The layout is bound to this same list object, which
        // reloadUpgradeData later edits in place and binds again.
        List<AppInfo> apps = UpgradeListUtils.loadUpgradeApps();
        if (apps != null)
            upgradeList.addAll(apps);
        upgradeLayout.bindUpgradeList(upgradeList);
        upgradeLayout.setViewId(viewId);
        // Uses whatever manageTab holds now. setManageTab keeps the layout in step afterwards.
        upgradeLayout.setDownloadMode(manageTab);
        initGridView(v);
        loadDataInBackground();
        showHeader();
        updateUpgradeBadge();
    }

    /**
     * Runs loadMemoryOnStart on a new thread so the AppManager request is not issued from the UI
     * thread.
     */
    private void loadDataInBackground() {
        new Thread(new Runnable() {
            public void run() {
                loadMemoryOnStart();
            }
        }).start();
    }

    /**
     * Safe to call from any thread. Message.obj holds one object, so the two values travel in an
     * array that case 6 unpacks.
     */
    void sendMemoryMessage(long available, long total) {
        long[] mems = new long[2];
        mems[0] = available;
        mems[1] = total;
        Message message = Message.obtain();
        message.what = 6;
        message.obj = mems;
        uiHandler.sendMessage(message);
    }

    /**
     * The adapter gets the maps in this order, so each list index is the position the click
     * listener switches on. Example: index 4 carries the clean-report label and opens the clean
     * report. ColorDrawable(0) is a fully transparent selector, so tapped cells show no default
     * highlight.
     */
    private void initGridView(View v) {
        gridView = (GridView) v.findViewById(IdRes.function_grid);
        gridView.setSelector(new ColorDrawable(0));
        ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_0));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_0));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_1));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_1));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_2));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_2));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_3));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_3));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_4));
        map.put("ItemText", Integer.valueOf(StringRes.clean_report_title));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_5));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_5));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_6));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_6));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_7));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_7));
        meumList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", Integer.valueOf(DrawableRes.manage_tool_icon_8));
        map.put("ItemText", Integer.valueOf(StringRes.manage_tool_label_8));
        meumList.add(map);

        gridAdapter = new ItemAdapter(meumList, getActivity());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);

    }

    /**
     * On false the badge is always hidden. On true it is shown only the first time. Example:
     * cleanAndHideBadge hides it, and the next refresh with hasNewVersion() still true leaves it
     * hidden because badgeShown is already set.
     */
    private void updateUpgradeBadge() {
        hasUpgrade = SelfUpgradeManager.hasNewVersion();
        if (hasUpgrade) {
            if (!badgeShown) {
                upgradeBadge.setVisibility(View.VISIBLE);
                badgeShown = true;
            }
        } else
            upgradeBadge.setVisibility(View.INVISIBLE);
    }

    private void showHeader() {
        headerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Records the request and tries at once. If the scan has not finished or found nothing,
     * onScanFinished tries again with the request still recorded.
     */
    final void tryShowDeferredContent() {
        if (!visibleFlag || viewDestroyed) return;
        autoOpenRequested = true;
        showDeferredContent();
    }

    /** Shows the hint line under the progress ring with the given text (the scan hint while a sweep runs). */
    final void showHint(int textRes) {
        hintText.setText(textRes);
        hintText.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the market for the cleaner's detail (request 50); CleanerDetailCallback queues its download
     * and opens the clean report.
     */
    final void requestCleanMaster() {
        AppManager.getInstance().loadImageWithParams(viewId, new CleanerDetailCallback(this), 50, null);
    }

    /**
     * Flips the button around its X axis from 180 to 360 degrees over 300 ms. updateOptimizeText
     * swaps the text and background once the flip passes 270 degrees. Before Honeycomb,
     * ObjectAnimator is not available, so the swap happens with no animation.
     */
    private void showOptimizeButton(final int textRes) {
        optimizeButton.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(optimizeButton,
                    "rotationX", 180F, 360F);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateOptimizeText(animation, textRes);
                }

            });
            animator.setDuration(300L);
            animator.start();
        } else {
            optimizeButton.setBackgroundResource(DrawableRes.optimize_button_bg);
            optimizeButton.setText(textRes);
        }
    }

    /**
     * Runs on every animation frame, but the swap happens only once, because after it the button's
     * text equals the target string. Example: frames at 250, 275 and 300 degrees skip at 250, swap
     * at 275 and skip at 300.
     */
    void updateOptimizeText(ValueAnimator animator, int textRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            float value = ((Float) animator.getAnimatedValue()).floatValue();
            if ((value >= 270F) && (!viewDestroyed)
                    && (!optimizeButton.getText().toString()
                    .equals(getString(textRes)))) {
                optimizeButton.setBackgroundResource(DrawableRes.optimize_button_bg);
                optimizeButton.setText(textRes);
            }
        }
    }

    /**
     * On Honeycomb and later only alpha is animated and visibility is left as it is, so a fade-in
     * is visible only if the view is already VISIBLE. Older versions toggle visibility instead.
     */
    private void setStatusTextVisible(boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator;
            if (visible)
                animator = ObjectAnimator.ofFloat(statusText, "alpha", new float[]{
                        0.0F, 1.0F});
            else
                animator = ObjectAnimator.ofFloat(statusText, "alpha", new float[]{
                        1.0F, 0.0F});
            animator.setDuration(300L);
            animator.start();
        } else if (visible) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends the suffix resource to the number and shrinks only the last character to 30% size.
     * Example: 72 with a one-character suffix gives a three-character string whose third character
     * is small. The same span is set on both percent views. Any exception from the resource lookup
     * or the span is printed, so a late message cannot crash the UI thread.
     */
    void setPercentText(int percent) {
        if (viewDestroyed) {
            return;
        }
        try {
            String percentStr = Integer.toString(percent)
                    + getResources().getString(StringRes.percent_suffix);
            Spannable styledString = new SpannableString(percentStr);
            styledString.setSpan(new RelativeSizeSpan(0.3F),
                    styledString.length() - 1, styledString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            memoryPercentText.setText(styledString);
            memoryPercentText2.setText(styledString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Report screen 41 is shared by all the report openers, which differ in their "source" value:
     * settings 1, optimize 2, clean 3, memory 5, storage 6 and boost 7. The title is added only
     * while attached. This opener uses startActivity, so no result comes back.
     */
    final void openOptimizeReport() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getActivity() != null)
            map.put("title", getActivity().getString(StringRes.optimize_report_title));
        map.put("viewId", String.valueOf(viewId));
        map.put("source", String.valueOf(2));
        UiInstance.getInstance().startActivity(41, 1, map, null, getActivity());
    }

    /**
     * Started for result with request code 2, so the screen's result code in onActivityResult
     * picks what opens next.
     */
    final void openCleanReport() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getActivity() != null)
            map.put("title", getActivity().getString(StringRes.clean_report_title));
        map.put("viewId", String.valueOf(viewId));
        map.put("source", String.valueOf(3));
        UiInstance.getInstance().startActivityForResult(41, 1, map, null, 2,
                getActivity(), this);
    }

    private void openSettingsReport() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getActivity() != null)
            map.put("title", getActivity().getString(StringRes.memory_report_title));
        map.put("viewId", String.valueOf(viewId));
        map.put("source", String.valueOf(1));
        UiInstance.getInstance().startActivity(41, 1, map, null, getActivity());
    }

    final void openMemoryPage() {
        ModuleLauncher.launchTransferModule(getActivity());
    }


    /**
     * Sends the last scanned total and available memory as decimal strings, or "0" before any
     * scan. Example: a result code 3 calls this with 11, which sends sourceFrom "11", but "2" when
     * manageTab is 3.
     */
    final void openMemoryReport(int sourceFrom) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getActivity() != null)
            map.put("title", getActivity().getString(StringRes.memory_report_title));
        long total = (memoryScanner == null) ? 0L : memoryScanner.getTotalMemory();
        long available = (memoryScanner == null) ? 0L : memoryScanner.getAvailMemory();
        map.put("totalMemSize", String.valueOf(total));
        map.put("availMemSize", String.valueOf(available));
        map.put("viewId", String.valueOf(viewId));
        map.put("source", String.valueOf(5));
        if (3 == manageTab) {
            map.put("sourceFrom", String.valueOf(2));
        } else {
            map.put("sourceFrom", String.valueOf(sourceFrom));
        }
        UiInstance.getInstance().startActivityForResult(41, 1, map, null, 2,
                getActivity(), this);
    }

    /**
     * The parameter hides the field of the same name. Callers pass the field, 10 after a report
     * returns, or 5 for the deferred open after a scan, and that value is sent as sourceFrom.
     */
    final void openStorageReport(int manageTab) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getActivity() != null)
            map.put("title", getActivity().getString(StringRes.storage_report_title));
        long total = (memoryScanner == null) ? 0L : memoryScanner.getTotalMemory();
        long available = (memoryScanner == null) ? 0L : memoryScanner.getAvailMemory();
        map.put("totalMemSize", String.valueOf(total));
        map.put("availMemSize", String.valueOf(available));
        map.put("viewId", String.valueOf(viewId));
        map.put("source", String.valueOf(6));
        map.put("sourceFrom", String.valueOf(manageTab));
        UiInstance.getInstance().startActivityForResult(41, 1, map, null, 2,
                getActivity(), this);
    }


    final void checkThirdAppMaster() {
        if (!killThirdAppMaster())
            showThirdAppDialog();
    }

    /**
     * Checks two package names in order and hands the first one installed to killProcessPackage.
     * It returns false only when neither is installed.
     */
    boolean killThirdAppMaster() {
        boolean killed = true;
        if (PackageUtils.isPackageInstalled(getActivity(),
                "com.cleanmaster.mguard_cn"))
            killProcessPackage("com.cleanmaster.mguard_cn");
        else if (PackageUtils.isPackageInstalled(getActivity(),
                "com.cleanmaster.mguard"))
            killProcessPackage("com.cleanmaster.mguard");
        else
            killed = false;
        return killed;
    }

    /**
     * Passes the package name to SwitchActivityLauncher.launchUISwitch with the application
     * context, so the fragment's activity is not needed.
     */
    void killProcessPackage(String packagename) {
        SwitchActivityLauncher.launchUISwitch(packagename,
                DaemonApplication.mContext);
    }

    /**
     * Reports once when showManualDialog returns true, and again on a dismissal with any button
     * other than -2, which is DialogInterface.BUTTON_NEGATIVE. A dialog that is shown and then
     * confirmed gives two reports.
     */
    private void showThirdAppDialog() {
        if (DialogHelper.showManualDialog(getActivity(),
                new DialogDismissListener() {
                    @Override
                    public void onDialogDismiss(android.content.DialogInterface dialog, int which) {
                        if (which != -2) {
                            KInfocHelper.reportMarketMessageFlow(2, 2, false, 1);
                        }
                    }
                })) {
            KInfocHelper.reportMarketMessageFlow(2, 2, false, 1);
        }
    }

    /**
     * Issues the same request 50 as requestCleanMaster but with a callback that ignores both the
     * result and the state changes. It runs on the thread started by loadDataInBackground.
     */
    void loadMemoryOnStart() {
        AppManager.getInstance().loadImageWithParams(viewId,
                new ResultCallback() {
                    @Override
                    public void onResult(int viewId, int actionId, com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response response) {
                    }

                    @Override
                    public void onStateChange(int viewId, int state, int actionId, long downloaded, long total) {
                    }
                }, 50, null);
    }

    /**
     * Looks up the download record by package name. It returns true only when the result is a
     * DownloadInfo whose state is 2. A null or any other type of result gives false.
     */
    private boolean hasDownloadingApp(String packageName) {
        Object obj = DbInvokeManager.getInstance().runSql(
                "DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME",
                packageName, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (obj != null && obj instanceof DownloadInfo) {
            DownloadInfo info = (DownloadInfo) obj;
            if (info.getDownloadstate() == 2) {
                return true;
            }
        }
        return false;
    }


    final void openGameCenter() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageUrl", gameCenterUrl);
        param.put("title", getResources().getString(StringRes.game_center_title));
        param.put("source_from", String.valueOf(7));
        // When the activity is embedded in a parent activity, the parent launches the page.
        // getActivity() must be non-null here.
        Activity activity = getActivity().getParent();
        if (activity == null) {
            activity = getActivity();
        }
        UiInstance.getInstance().startActivity(20, 1, param, null, activity);
    }

    /**
     * Handles only request code 2, used by every report started for result. Result 1 switches to
     * main tab 0, 2 to 6 open the next screen, and any other code is ignored. Results 2, 3, 4 and
     * 5 start another report for result, so these hand-offs can chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == 1) {
                switchToMainTab();
            } else if (resultCode == 2) {
                openCleanReport();
            } else if (resultCode == 3) {
                openMemoryReport(11);
            } else if (resultCode == 4) {
                openStorageReport(10);
            } else if (resultCode == 5) {
                openBoostReportForResult();
            } else if (resultCode == 6) {
                openGameCenter();
            }
        }
    }

    private void switchToMainTab() {
        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            // Only a host that implements MainTabSwitcher can change tabs. Any other host is left
            // as it is.
            if (activity != null && activity instanceof MainTabSwitcher) {
                ((MainTabSwitcher) activity).setMainTabCurrentTab(0);
            }
        }

    }

    final void openBatteryPage() {
        // Management function 3 is reported before the screen opens, and openTrafficPage does the
        // same with function 4.
        KInfocHelper.reportManagementFunction(manageStateType, 3, 0, 2);
        UiInstance.getInstance().startActivity(10, 1, null, null,
                getActivity());
    }

    final void openTrafficPage() {
        KInfocHelper.reportManagementFunction(manageStateType, 4, 0, 2);
        UiInstance.getInstance().startActivity(54, 1, null, null,
                getActivity());
    }

    /**
     * hasUpgrade is read for the report before it is cleared, so the report records whether an
     * upgrade was pending when the item was tapped. Because badgeShown stays set, later refreshes
     * keep the badge hidden.
     */
    final void cleanAndHideBadge() {
        upgradeBadge.setVisibility(View.INVISIBLE);
        UpgradeManager.setUpgradeType(1);
        ModuleLauncher.launchSelfUpgrade(getActivity());
        KInfocHelper.reportManagementFunction(manageStateType, 5,
                hasUpgrade ? 2 : 1, 2);
        hasUpgrade = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, then releases the upgrade list so that a reload
        // runnable still queued finds null and returns.
        AppUpgradeManager2.getInstance().removeListener(this);
        ListenerHub.getInstance().removeListener(this);
        if (upgradeList != null) {
            upgradeList.clear();
            upgradeList = null;
        }
    }

    @Override
    public void onStop() {
        // Cancels a running scan while the fragment is not visible. The next refresh creates or
        // restarts it through initMemoryScanner.
        if (memoryScanner != null) {
            memoryScanner.cancel();
        }
        super.onStop();
    }

    /**
     * The tab name joins "2_", the localized tab name and the page key. Example: "appstore_memory"
     * gives "2_" + tab name + "_appstore_memory". getString needs the fragment to be attached.
     */
    void logActionReport(String apppage, int action, int area) {
        String tabname = "2_" + getString(StringRes.manage_tab_name) + "_" + apppage;
        Bundle bundle = new Bundle();
        bundle.putString("tabname", tabname);
        bundle.putInt("softid", 0);
        bundle.putInt("area", area);
        bundle.putString("apppage", apppage);
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", 0);
        bundle.putInt("action", action);
        KInfocHelper.reportTabShowBundle(bundle);
    }

    @Override
    public void onDestroyView() {
        // The flag is set before super so that callbacks arriving during teardown already skip
        // view work.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setVisibleToUser does not refresh by itself. Content refreshes only when a resume finds
        // the tab visible.
        if (visibleToUser) {
            resumedOnce = true;
            refreshContent();
        }
    }

    /**
     * Needs the view to exist, because it uses gridView and the upgrade list directly. The order
     * counts: the memory scan restarts and upgrade data reloads before the reports, and the
     * one-shot first-visit steps run last.
     */
    public void refreshContent() {
        updateUpgradeBadge();
        refreshMemoryIfVisible();
        reloadUpgradeData();
        KInfocHelper.reportMarketManagement(0, upgradeList.size(), 1);
        gridView.setFocusable(false);
        focusState = 1;
        logPageView(1);
        logScanStart();
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
        // If the first refresh comes before the first pre-draw, animationDone is still false.
        // entryAnimPending then stays true and the collapse scroll happens on a later refresh.
        if (firstVisible && animationDone && entryAnimPending) {
            entryAnimPending = false;
            animationHelper.scrollToCollapsed(scrollView);
        }
        if (firstVisible && dataPending) {
            dataPending = false;
            // openWifiPage clears hasPendingCheck, so on this first visit the check just below
            // does not start an update check.
            openWifiPage();
        }
        if (hasPendingCheck) {
            startScan();
        }
    }

    /**
     * Becoming visible may send the hidden-tab report. Becoming hidden allows that report once
     * more on the next visible period.
     */
    public void setVisibleToUser(boolean visible) {
        visibleToUser = visible;
        updateScanState(visible);
        if (visible)
            maybeShowTip();
        else speedupReported = false;
    }

    public void setFirstVisible(boolean firstVisible) {
        this.firstVisible = firstVisible;
    }

    public void setHasPendingCheck(boolean hasPendingCheck) {
        this.hasPendingCheck = hasPendingCheck;
    }

    private void maybeShowTip() {
        // Sends the report only while the helper says the tab area is hidden and only once per
        // visible period. It is also called on every scroll change. reportScanResult with source 1
        // reads memoryScanner, so the scanner must exist by then.
        if (!animationHelper.isTabHidden()) {
            return;
        }
        if (!speedupReported) {
            reportScanResult(1, 8);
            speedupReported = true;
        }
    }

    private void updateScanState(boolean visible) {
        if (visible) {
            if (!appStatsReported) {
                AppStats.getInstance().setActive(true);
                appStatsReported = true;
            }
        }
    }

    /**
     * Resets both deferred-open flags before restarting, so a report can only follow a scan that
     * finishes after this point.
     */
    private void refreshMemoryIfVisible() {
        if (!visibleFlag) {
            return;
        }
        autoOpenRequested = false;
        scanFinished = false;
        initMemoryScanner();
    }

    /**
     * Reads the scanner's figures on a new thread and posts them as message 6, so the text update
     * runs on the UI thread.
     */
    private void loadDataLater() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (memoryScanner != null) {
                    sendMemoryMessage(memoryScanner.getAvailMemory(),
                            memoryScanner.getTotalMemory());
                }
            }
        }).start();
    }

    /**
     * The value goes out at once as the percentage for message 5.
     */
    final void sendPercentMessage(int percent) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = percent;
        uiHandler.sendMessage(msg);
    }

    /**
     * Polls every 5 ms until two samples of scrollY match, then snaps toward the direction of the
     * gesture. Example: touch-down at 0 and a fling that stops at 120. The first call stores 120
     * and reschedules, the next finds 120 again, and 120 - 0 > 0 gives UP. lastScrollY carries
     * over between gestures, and an unmoved release gives NONE.
     */
    void checkScrollState(View view) {
        AppManageAnimationHelper.ScrollOrientation orientation;
        if (lastScrollY == view.getScrollY()) {
            if (lastScrollY - scrollDelta > 0)
                orientation = AppManageAnimationHelper.ScrollOrientation.SCROLL_ORIENTATION_UP;
            else if (lastScrollY - scrollDelta < 0)
                orientation = AppManageAnimationHelper.ScrollOrientation.SCROLL_ORIENTATION_DOWN;
            else
                orientation = AppManageAnimationHelper.ScrollOrientation.SCROLL_ORIENTATION_NONE;
            animationHelper.scrollToEdge(view, orientation);
        } else {
            // still scrolling; check again shortly
            lastScrollY = view.getScrollY();
            uiHandler.sendMessageDelayed(
                    uiHandler.obtainMessage(7, view),
                    5L);
        }
    }

    /**
     * Skips zero or negative values, such as the zeros reported before any scan. The used text
     * gets total minus available. The view named totalMemText gets available through the
     * free-memory format, and availMemText gets total. Example: total 3 GB and available 1 GB show
     * used 2 GB.
     */
    final void updateMemoryTexts(long available, long total) {
        if (viewDestroyed) {
            return;
        }
        if (available <= 0L || total <= 0L) {
            return;
        }
        usedMemText.setText(getString(StringRes.used_memory_format,
                UninstallUtils.getSizeAndUnit(total - available, true)));
        totalMemText.setText(getString(StringRes.free_memory_format,
                UninstallUtils.getSizeAndUnit(available, true)));
        availMemText.setText(getString(StringRes.total_memory_format,
                UninstallUtils.getSizeAndUnit(total, true)));
    }

    /**
     * Reads memoryScanner directly, so a scan must have been created before this is called. The
     * status line fades in, which assumes it is already VISIBLE.
     */
    final void showCleanDone() {

        optimizeButton.setText(StringRes.optimize_done_text);
        optimizeButton.setBackgroundResource(DrawableRes.optimize_done_bg);
        statusText.setText(StringRes.optimize_done_status);
        setStatusTextVisible(true);
        long total = memoryScanner.getTotalMemory();
        long available = memoryScanner.getAvailMemory();
        updateMemoryTexts(available, total);

    }

    private void logScanStart() {
        KInfocHelper.reportManagementFunction(manageStateType, 0, 0, 1);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void update() {

    }

    @Override
    public void upgradefinish() {
        reloadUpgradeData();
    }

    @Override
    public void thirdAppupgrade(String packageName, boolean iswaitinstall) {

    }

    private void reloadUpgradeData() {
        // runOnUiThread runs the list update and binding at once on the UI thread and posts them
        // otherwise, so this method may be called from listener threads. The checks skip the
        // update once the list has been released, and binding after the view is gone.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (upgradeList == null) {
                    return;
                }
                // Service apps are removed first, so both the split and the count sent to
                // listeners cover only the remaining apps.
                UpgradeListUtils.removeServiceApp(upgradeList);

                UpgradeListUtils
                        .splitUpgradeApps(upgradeList, upgradeListFiltered);

                UpgradeListUtils.notifyListeners(upgradeList.size());

                if (!viewDestroyed && upgradeLayout != null) {
                    upgradeLayout.bindUpgradeList(upgradeList);
                }

            }
        });
    }

    @Override
    public void onEvent(String tag) {
    }

    // maps the entry source to the report page opened by openPendingAction()
    public void setScanSource(int source) {
        // Example: source 11 sets 3, so the next openPendingAction opens the clean report. A
        // source not listed leaves the previous value in place.
        if (source == 1 || source == 10 || source == 26 || source == 27) {
            pendingAction = 1;
        } else if (source == 4 || source == 5 || source == 11
                || source == 21 || source == 22 || source == 23) {
            pendingAction = 3;
        } else if (source == 33) {
            pendingAction = 6;
        } else if (source == 34)
            pendingAction = 5;
    }

    public void openPendingAction() {
        // pendingAction is never cleared, so each call opens the same report again. While it is
        // still 0, nothing opens.
        if (pendingAction == 1)

            openSettingsReport();
        else if (pendingAction == 3)
            openCleanReport();
        else if (pendingAction == 5)
            openMemoryReport(0);
        else if (pendingAction == 6)
            openStorageReport(manageTab);
    }

    public void setManageTab(int tab) {
        manageTab = tab;
        // Before onCreateView the layout is null. initViews then passes the stored tab itself.
        if (upgradeLayout != null)
            upgradeLayout.setDownloadMode(tab);
    }

    /**
     * "times" is capped at 10000. For types 2 and 3 it reports whole days since the stored clean
     * time, by integer division of milliseconds by 86,400,000, and then stores the current time.
     * Example: 2.5 days gives 2, and no stored time gives 0. Only scanSource 1 fills in memory
     * figures. Any other source reports zeros. Bytes become MB by dividing by 1,048,576, so
     * 4,294,967,296 bytes gives 4096.
     */
    void reportScanResult(int scanSource, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("test", 1);
        bundle.putInt("times", itemCount > 10000 ? 10000 : itemCount);
        if (type == 3 || type == 2) {
            long lastTime = AppConfig.getLong("LastCleanMemoryTime");
            long currentTime = System.currentTimeMillis();
            if (lastTime == 0)
                bundle.putInt("intervaltime", 0);
            else
                bundle.putInt("intervaltime",
                        (int) ((currentTime - lastTime) / 86400000L));
            AppConfig.setLong2("LastCleanMemoryTime", currentTime);
        } else
            bundle.putInt("intervaltime", 0);
        long released = 0L;
        long total = 0L;
        long available = 0L;
        long startTime = 0L;
        long endTime = 0L;
        if (scanSource == 1) {
            released = memoryScanner.getReleasablePercent();
            total = memoryScanner.getTotalMemory();
            available = memoryScanner.getAvailMemory();
            startTime = memoryScanner.getStartTime();
            endTime = memoryScanner.getEndTime();
        }
        long usedMemory = total - available;
        bundle.putLong("released", released / 1048576L);
        bundle.putLong("costtime", endTime - startTime);
        if (scanProgressView != null)
            bundle.putInt("proportion", (int) scanProgressView.getProgress());
        bundle.putLong("usedstrorage", usedMemory / 1048576L);
        bundle.putLong("storage", total / 1048576L);
        bundle.putInt("action", type);
        bundle.putString("source", String.valueOf(manageTab));
        bundle.putLong("whitelist", 0L);
        KInfocHelper.reportMarketSpeedup(bundle);
    }

    /**
     * Same field layout as logActionReport but for the whole tab: page "n" and area 4300.
     */
    final void logPageView(int action) {
        String tabname = "2_" + getString(StringRes.manage_tab_name);
        Bundle bundle = new Bundle();
        bundle.putString("tabname", tabname);
        bundle.putInt("softid", 0);
        bundle.putInt("area", 4300);
        bundle.putString("apppage", "n");
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", 0);
        bundle.putInt("action", action);
        KInfocHelper.reportTabShowBundle(bundle);
    }

    void logEvent(int scanSource, int type, int source) {
        KInfocHelper.reportMarketManagement(scanSource, type, source);
    }

    final void showCleanToast() {
        Toast.makeText(getActivity(), StringRes.clean_done_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses one task, cancelling any run in progress before starting again, so two scans never
     * feed memoryItems at once. The fragment is the progress listener.
     */
    private void initMemoryScanner() {
        if (memoryScanner == null)
            memoryScanner = new MemoryScanTask(this, getActivity(), true);
        else
            memoryScanner.cancel();
        memoryScanner.start();
    }

    /**
     * Called when a scan starts reporting. Items from the previous scan are dropped, and the text
     * update goes through a worker thread and message 6.
     */
    @Override
    public void onScanMemory(long totalMemory, long availableMemory) {
        memoryItems.clear();
        loadDataLater();
    }

    /**
     * itemCount takes the count passed in the callback, not the size of memoryItems.
     */
    @Override
    public void onScanItem(Integer progress, Integer itemCount,
                              ManageAppItem item) {
        memoryItems.add(item);
        this.itemCount = itemCount.intValue();
    }

    @Override
    public void onScanFinished(Boolean result) {
        // The result value is ignored. Any finished scan allows the deferred open if it was
        // requested and items were found.
        scanFinished = true;
        showDeferredContent();
    }

    private void showDeferredContent() {
        // All three conditions must hold. Example: tryShowDeferredContent called mid-scan sets the
        // request, and the onScanFinished that follows opens the storage report with sourceFrom 5.
        if (!(autoOpenRequested && scanFinished && memoryItems.size() > 0)) {
            return;
        }
        openStorageReport(5);
    }

    /**
     * Opened when a report returns result code 5. It uses source 7 and request code 2 like the
     * other chained reports.
     */
    private void openBoostReportForResult() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getActivity() != null)
            map.put("title", getActivity().getString(StringRes.memory_report_title));
        map.put("viewId", String.valueOf(viewId));
        map.put("source", String.valueOf(7));
        UiInstance.getInstance().startActivityForResult(41, 1, map, null, 2,
                getActivity(), this);
    }

    /**
     * Creates the checker the first time, with this fragment as listener, and reuses it after
     * that. The result arrives in onCheckCallBack.
     */
    final void startScan() {
        if (appScanner == null) {
            appScanner = new UpdateChecker();
            appScanner.setListener(this);
        }
        appScanner.startCheck();
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int left,
                                int top, int oldLeft, int oldTop) {
        // The progress view and the header animation both follow every scroll, and then the
        // hidden-tab report gets a chance to fire.
        scanProgressView.onScroll(view, left, top, oldLeft, oldTop);
        animationHelper.onScrollChanged(view, left, top, oldLeft, oldTop);
        maybeShowTip();
    }

    @Override
    public void onCheckCallBack(boolean hasUpgrade) {
        // Results are dropped while detached. Otherwise the work moves to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(

                    new Runnable() {

                        public void run() {
                            // Only true changes anything. The badge flips around its Y axis over
                            // 300 ms and is set GONE once past 90 degrees, when it is edge-on,
                            // unless the view has been destroyed.
                            if (hasUpgrade) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    ObjectAnimator animator = ObjectAnimator
                                            .ofFloat(upgradeBadge, "rotationY",
                                                    0F, 180F);
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        public void onAnimationUpdate(
                                                ValueAnimator animation) {
                                            float value = ((Float) animation
                                                    .getAnimatedValue())
                                                    .floatValue();
                                            if ((value <= 90F)
                                                    || (viewDestroyed))
                                                return;
                                            upgradeBadge
                                                    .setVisibility(View.GONE);
                                        }
                                    });
                                    animator.setDuration(300L);
                                    animator.start();
                                } else {
                                    upgradeBadge.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Opens the web tool page. Back closes it and search is hidden. Then it clears the pending
     * update check and counts visits in AppConfig, stopping at 2: 0 becomes 1, 1 becomes 2, and 2
     * stays 2. On the first call it also adds a home-screen shortcut.
     */
    final void openWifiPage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageUrl", "http://hi.browser.example:8735/tool");
        map.put("title", getString(StringRes.wifi_tool_title));
        map.put("hideSearch", "true");
        map.put("quit_on_back", "true");
        map.put("source_from", String.valueOf(1));
        UiInstance.getInstance().startActivity(20, 1, map, null,
                getActivity());
        hasPendingCheck = false;
        int count = AppConfig.getInt("EnterLiebaoWifiCount");
        if (count < 2) {
            count++;
            AppConfig.setInteger("EnterLiebaoWifiCount", count);
        }
        addShortcutIfNeeded(DaemonApplication.mContext);
    }

    private void addShortcutIfNeeded(Context context) {
        // The flag is set right after the broadcast, so the shortcut is requested once per install
        // however the launcher responds.
        if (!AppConfig.getBoolean("IsAddLiebaoWifiShortCut")) {
            installShortcut(context);
            AppConfig.setBoolean("IsAddLiebaoWifiShortCut", true);
        }
    }

    /**
     * Sends the launcher install-shortcut broadcast, which only launchers that accept it will act
     * on. "duplicate" false asks them not to add a second copy. The shortcut opens MainTabActivity
     * with the extra "fromLieBaoWifi" set to true.
     */
    private void installShortcut(Context context) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
                DrawableRes.wifi_shortcut_icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(StringRes.wifi_tool_title));
        intent.putExtra("duplicate", false);
        Intent targetIntent = new Intent();
        targetIntent.setClass(context, MainTabActivity.class);
        targetIntent.putExtra("fromLieBaoWifi", true);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        context.sendBroadcast(intent);
    }
}
