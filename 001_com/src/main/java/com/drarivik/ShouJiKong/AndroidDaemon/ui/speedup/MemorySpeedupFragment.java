/*
 * Drives a memory speedup screen. On start it may run a memory scan and list the processes it
 * finds in an expandable list, split into a preselected group and an optional group. The user
 * adjusts the selection, then a clean runs over the checked entries and a result view is shown.
 * Scan and clean tasks call back into this fragment through the listener methods, and each
 * callback updates the shared groups list, the header colours, the progress ring and the action
 * button. Times stored in AppConfig decide whether a scan runs at all, and they feed the
 * statistics reports sent at each stage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.ManageAppItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.MemoryCleanTask;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.MemoryScanTask;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.ScanProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup.ScanResultListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan.ScanPathView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.cards.SpeedupCardsPageA;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.cards.SpeedupCardsPageB;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.BaseDownloadFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.UninstallUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The fragment is the scan listener, the clean listener and the adapter listener, so every check
 * change in the list comes back here and ends in updateActionButton through onAdapterChanged.
 */
public class MemorySpeedupFragment extends BaseDownloadFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ScanProgressListener, ScanResultListener,
        AdapterListener {

    /**
     * Expandable list of groups; it gets its adapter lazily, when the first scan item arrives in
     * onScanItem.
     */
    private PinnedHeaderExpandableListView processList = null;
    // 顶部区域
    private RelativeLayout topBar = null;
    private RelativeLayout middleBar = null;
    private RelativeLayout bottomBar = null;
    private RelativeLayout scanPanel = null;
    private LinearLayout centerLayout = null;
    private RelativeLayout mainBar = null;
    private RelativeLayout resultPanel = null;
    private RelativeLayout loadingPanel = null;
    private LinearLayout statusPanel = null;
    private LinearLayout progressPanel = null;
    private ImageView spinnerImage = null;
    /**
     * Ring moved by animateProgress, first with the used memory share and then with the scan
     * task's releasable percent.
     */
    CircleProgressView progressRing;

    // 中部区域
    private Button actionButton = null;
    // 中部区域内的控件
    private TextView summaryText = null;
    private TextView titleText = null;
    private TextView headerText = null;
    private TextView sizeDetailText = null;
    private TextView percentText = null;
    private TextView freedSizeText = null;
    private TextView proportionText = null;
    private ScanPathView scanPathView;
    /**
     * Created on the first startScan and reused afterwards; onStop cancels it, and onScanFinished
     * and reportStats(4) read its memory totals and times.
     */
    MemoryScanTask scanTask = null;
    /**
     * Created on the first clean that has items; showScanResult and reportStats(5) read its
     * totals, so they depend on a clean having started.
     */
    MemoryCleanTask cleanTask = null;

    // 表
    private GroupAdapter groupAdapter = null;
    /**
     * Shared with the adapter. During a scan index 0 holds the mode 0 group, and index 1, once
     * added, holds the mode 1 group. startClean refills this same list object instead of replacing
     * it.
     */
    private ArrayList<ProcessGroup> groups = null;

    // 状态
    private boolean cleanDone = false;// 执行清理操作后，更新状态
    /**
     * Orders each group's children again after every insert in onScanItem.
     */
    private SizeComparator itemComparator = null;
    /**
     * Guards onStart so the scan runs once per fragment instance; it is never reset, so returning
     * after onStop does not restart a cancelled scan.
     */
    private boolean scanStarted = false;// 证明已经启动扫描

    private Context context = null;// activity context

    /**
     * Read from the arguments. The value 2 makes shouldScan skip the one-minute check, and the
     * value is also passed to both card pages and to every report.
     */
    private int sourceFrom = 0;
    /**
     * Memory totals supplied by the caller; both default to 0, which showBaseSize and
     * showProgressPercent treat as unknown.
     */
    private long totalMemSize = 0;
    private long availMemSize = 0;

    private LinearLayout scanResultPanel = null;
    private ListView scanListView = null;
    private SpeedupCardsPageB scanListPanel;
    private ListView resultListView = null;
    private SpeedupCardsPageA resultListPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes.speedup_fragment, null);
        // Views must be bound before initData, which writes to the title text view and builds the
        // first group.
        bindViews(view);

        initData();
        // Arguments are read before setupLists because both card pages receive sourceFrom when
        // their cards are shown.
        readArguments();
        setupLists();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag makes later onStart calls, such as after the screen returns from the
        // background, skip the scan.
        if (scanStarted == false) {
            startScan();
            scanStarted = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for showScanResult and showResultAnimated, which load strings and the animation
        // through it.
        context = activity;
    }

    private void bindViews(View view) {
        processList = (PinnedHeaderExpandableListView) view
                .findViewById(IdRes.process_list);

        topBar = (RelativeLayout) view.findViewById(IdRes.top_bar);
        // The bars start in the scanning colour; each later state method recolours the top, middle
        // and bottom bars together.
        topBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_scanning));

        middleBar = (RelativeLayout) view.findViewById(IdRes.middle_bar);
        centerLayout = (LinearLayout) view
                .findViewById(IdRes.center_layout);
        mainBar = (RelativeLayout) view.findViewById(IdRes.main_bar);
        statusPanel = (LinearLayout) view
                .findViewById(IdRes.status_panel);
        progressPanel = (LinearLayout) view
                .findViewById(IdRes.progress_panel);
        resultPanel = (RelativeLayout) view.findViewById(IdRes.result_panel);
        loadingPanel = (RelativeLayout) view
                .findViewById(IdRes.loading_panel);
        spinnerImage = (ImageView) view.findViewById(IdRes.spinner_image);

        headerText = (TextView) view.findViewById(IdRes.header_text);
        sizeDetailText = (TextView) view
                .findViewById(IdRes.size_detail_text);
        titleText = (TextView) view.findViewById(IdRes.title_text);

        // 底部
        scanPathView = (ScanPathView) view.findViewById(IdRes.scan_path_view);

        bottomBar = (RelativeLayout) view.findViewById(IdRes.bottom_bar);
        bottomBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_scanning));

        scanPanel = (RelativeLayout) view
                .findViewById(IdRes.scan_panel);
        freedSizeText = (TextView) view.findViewById(IdRes.freed_size_text);
        proportionText = (TextView) view.findViewById(IdRes.proportion_text);

        // 按钮
        actionButton = (Button) view.findViewById(IdRes.action_button);
        progressRing = (CircleProgressView) view
                .findViewById(IdRes.progress_ring);
        percentText = (TextView) view.findViewById(IdRes.percent_text);

        summaryText = (TextView) view.findViewById(IdRes.summary_text);
        // 按钮监听
        actionButton.setOnClickListener(this);
        // The top bar doubles as a back control, handled in onClick.
        topBar.setOnClickListener(this);

        processList.setOnChildClickListener(this);

        // 列表区
        scanResultPanel = (LinearLayout) view
                .findViewById(IdRes.scan_result_panel);
        scanListView = (ListView) view.findViewById(IdRes.scan_list);
        resultListView = (ListView) view.findViewById(IdRes.result_list);
    }

    private void setupLists() {
        // Page B is reported shown by showScanningState, for the no-scan or nothing-found case;
        // page A by showResultAnimated after a clean.
        scanListPanel = new SpeedupCardsPageB(getActivity());
        scanListPanel.showCards(scanListView, sourceFrom);
        resultListPanel = new SpeedupCardsPageA(getActivity());
        resultListPanel.showCards(resultListView, sourceFrom);
    }

    @Override
    public void initData() {
        titleText.setText(StringRes.speedup_title);
        resetGroups();

        // The comparator gets this fragment as its argument and is used for every sort in
        // onScanItem.
        itemComparator = new SizeComparator(this);
    }

    /**
     * Reads optional numbers from a HashMap<String,String> stored under "SerializableParam". A
     * missing bundle, map or key leaves the default of 0. A present value that is not numeric
     * makes parseInt or parseLong throw NumberFormatException.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        HashMap<String, String> map = (HashMap<String, String>) bundle
                .getSerializable("SerializableParam");
        if (map == null || map.isEmpty()) {
            return;
        }
        String from = map.get("sourceFrom");
        if (from != null && !from.isEmpty()) {
            sourceFrom = Integer.parseInt(from);
        }
        String total = map.get("totalMemSize");
        String avail = map.get("availMemSize");
        if (total != null && !total.isEmpty()) {
            totalMemSize = Long.parseLong(total);
        }
        if (avail != null && !avail.isEmpty()) {
            availMemSize = Long.parseLong(avail);
        }
    }

    /**
     * 重建组
     */
    private void resetGroups() {
        // The list is created lazily and then cleared, so after this call it holds exactly the one
        // mode 0 group.
        if (groups == null) {
            groups = new ArrayList<ProcessGroup>();
        }
        groups.clear();
        addScanGroup();
    }

    private void addScanGroup() {
        // 添加一个扫描组
        ProcessGroup group = new ProcessGroup();
        // The mode 0 group starts checked, and its name is the suggested-group string formatted
        // with 0.
        group.setMode(0);
        group.setName(getResources().getString(StringRes.speedup_group_suggested, 0));
        group.setChecked(true);
        groups.add(group);
    }

    private void addCleanGroup() {
        ProcessGroup group = new ProcessGroup();
        // The mode 1 group starts unchecked; onScanItem adds it only when the first type 1 item
        // arrives, so it lands at index 1.
        group.setMode(1);
        group.setName(getResources().getString(StringRes.speedup_group_optional, 0));
        group.setChecked(false);
        groups.add(group);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Both tasks are cancelled whenever the fragment stops, and because scanStarted stays true
        // a later onStart does not begin a new scan.
        if (scanTask != null) {
            scanTask.cancel();
        }
        if (cleanTask != null) {
            cleanTask.cancel();
        }
        super.onStop();
    }

    @Override
    public void onPageToShow(int index) {
    }

    private void finishActivity() {
        // getActivity returns null once the fragment is detached, so finish is only called when a
        // host exists.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.top_bar) // 返回
        {
            finishActivity();
        } else if (id == IdRes.action_button) // 清理/完成
        {
            // The same button cleans until showIdleState sets cleanDone, and after that it closes
            // the screen.
            if (cleanDone == false) {
                startClean();
            } else {
                finishActivity();
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // 重新设置check处理扫描和清理两种情况
        if (v != null && v instanceof ViewProcessChild) {
            final ViewProcessChild child = (ViewProcessChild) v;
            child.toggle();
        }
        return false;
    }

    private void startScan() {
        // If a clean ran within the last minute and sourceFrom is not 2, no scan runs. The screen
        // goes straight to the optimized state and mode 7 is reported.
        if (shouldScan() == false) {
            showScanningState();
            reportEarlyStats(7);
            return;
        }
        reportEarlyStats(6);
        // Puts the bars in the scanning colour and header; a size of 0 shows the unknown-size
        // text.
        showFreedSize(0);
        // A reused task is cancelled before start is called again, so the old run is stopped
        // before a new one begins.
        if (scanTask == null) {
            scanTask = new MemoryScanTask(this, getActivity());
        } else {
            scanTask.cancel();
        }
        scanTask.start();
    }

    /**
     * True when sourceFrom is 2, or when more than 60000 ms have passed since the stored last
     * clean time. Example: a clean 30 s ago gives 30000, which is not above 60000, so no scan. A
     * stored 0 gives the whole current time, so a scan runs.
     */
    private boolean shouldScan() {
        if (sourceFrom == 2) {
            return true;
        }
        long time = System.currentTimeMillis();
        long lastTime = AppConfig
                .getLong("LastSpeedupCleanMemoryTime");
        return time - lastTime > 60000;
    }

    @Override
    public void onScanMemory(long totalSize, long availSize) {
        // Used share in whole percent, computed in long before the cast. For example, total 4000
        // and avail 1000 give 3000 * 100 / 4000 = 75.
        int percent = (int) ((totalSize - availSize) * 100 / totalSize);
        animateProgress(percent);
    }

    @Override
    public void onScanItem(Integer totalCount, Integer totalSelectedCount,
            ManageAppItem item) {

        // Callbacks that arrive while the fragment is not added are dropped before any view or
        // resource work.
        if (!isAdded()) {
            return;
        }
        // Rebuilds the mode 0 group if the list was emptied, so that groups.get(0) below exists.
        if (groups.size() <= 0) {
            resetGroups();
        }

        ProcessInfo child = new ProcessInfo();
        child.setName(item.getName());
        child.setPackageName(item.getPackageName());
        child.setIcon(item.getIcon());
        child.setSize(item.getSize());
        // Type 0 items go checked into group 0 and type 1 items go unchecked into group 1. Any
        // other type is added to neither group, but it still refreshes the list and updates the
        // path view.
        if (item.getType() == 0) {
            child.setChecked(true);
            groups.get(0).addOrMerge(child);
            // The group is sorted again after every insert, so the rows stay in comparator order
            // while items stream in.
            Collections.sort(groups.get(0).getChildren(), itemComparator);
        } else if (item.getType() == 1) {
            // The optional group is added only while exactly one group exists, which keeps it at
            // index 1 and stops it being added twice.
            if (groups.size() == 1) {
                addCleanGroup();
            }
            child.setChecked(false);
            groups.get(1).addOrMerge(child);
            Collections.sort(groups.get(1).getChildren(), itemComparator);
        }

        // On the first item the adapter is built around groups and set as both the list adapter
        // and the pinned-header adapter; later items only refresh it.
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(groups, getActivity());
            groupAdapter.setListener(this);
            processList.setAdapter(groupAdapter);
            processList.setHeaderAdapter(groupAdapter);
        } else {
            groupAdapter.refresh();
        }
        // Expanding runs after every item, so a mode 1 group added just now opens too.
        expandGroups();
        scanPathView.setPath(child.getPackageName());
        // From the first item on, the ring shows the scan task's releasable percent instead of the
        // used share set in onScanMemory.
        int percent = scanTask.getReleasablePercent();
        animateProgress(percent);
    }

    @Override
    public void onScanFinished(Boolean res) {
        if (!isAdded()) {
            return;
        }
        scanPathView.stop();
        scanPathView.setVisibility(View.GONE);
        boolean bNoScanInfos = false;
        long totalSize = scanTask.getTotalMemory();
        long availSize = scanTask.getAvailMemory();
        // An empty result is exactly one group with no children. That case shows the optimized
        // state instead of the usage header and the scan panel.
        if (groups.size() == 1 && groups.get(0).getChildren().size() == 0) {
            bNoScanInfos = true;
            // 需要显示空状态
            showScanningState();
        }
        if(bNoScanInfos==false){
            updateHeader(totalSize, availSize);
            scanPanel.setVisibility(View.VISIBLE);
            updateActionButton();
        }
        // Mode 4 is reported whether or not anything was found, and it also stamps the last scan
        // time.
        reportStats(4);
    }

    /**
     * Counts the checked children across all groups, skipping null groups and children. Zero shows
     * the plain clean label; otherwise the count is formatted into the label, so three checked
     * rows give the count format with 3.
     */
    private void updateActionButton() {
        long selSize = 0;
        int selChilds = 0;
        int grpSize = groups.size();

        for (int i = 0; i < grpSize; i++) {
            ProcessGroup group = groups.get(i);
            if (group == null) {
                continue;
            }
            ArrayList<ProcessInfo> children = group.getChildren();
            int childSize = children.size();
            for (int j = 0; j < childSize; j++) {
                ProcessInfo child = children.get(j);
                if (child == null) {
                    continue;
                }
                if (child.isChecked()) {
                    selSize += child.getSize();
                    selChilds++;
                }
            }
        }

        if (selChilds == 0) {
            actionButton.setText(getResources().getString(StringRes.speedup_button_clean));
        } else {
            actionButton.setText(getResources().getString(StringRes.speedup_button_clean_count,
                    selChilds));
        }
    }

    private void startClean() {
        // Choices are reported before the rebuild below, because the rebuild drops every unchecked
        // child.
        reportItemStats();
        int selNum = countSelected();
        // With nothing checked, only a toast appears and the screen state is left as it was.
        if (selNum == 0) {
            Toast.makeText(getActivity(), StringRes.speedup_toast_none_selected,
                    Toast.LENGTH_LONG).show();
        } else {
            // 切换到清理状态
            showCleaningState();
            // 记录扫描状态的列表
            ArrayList<ManageAppItem> allSelected = new ArrayList<ManageAppItem>();
            // Each rebuilt group copies the name, check state and mode, is made unselectable and
            // keeps only the checked children. Groups left empty are dropped, so the mode 1 group
            // can move to index 0.
            ArrayList<ProcessGroup> newGroups = new ArrayList<ProcessGroup>();
            // 从新生成列表
            for (int i = 0; i < groups.size(); i++) {
                ProcessGroup newGroup = new ProcessGroup();
                newGroup.setName(groups.get(i).getName());
                newGroup.setChecked(groups.get(i).isChecked());
                newGroup.setSelectable(false);
                newGroup.setMode(groups.get(i).getMode());
                ArrayList<ProcessInfo> children = groups.get(i).getChildren();

                for (int j = 0; j < children.size(); j++) {
                    ProcessInfo child = children.get(j);
                    if (!child.isChecked()) {
                        continue;
                    }
                    newGroup.addOrMerge(child);

                    // Each checked child yields one clean item with its own package and size, plus
                    // one item of size 0 per tag, all carrying the child's name. markCleaned
                    // relies on that shared name to count every one of them against the same row.
                    ManageAppItem item = new ManageAppItem();
                    item.setName(child.getName());
                    item.setPackageName(child.getPackageName());
                    item.setSize(child.getSize());
                    allSelected.add(item);
                    ArrayList<String> childList = child.getTags();
                    for (int k = 0; k < childList.size(); k++) {
                        ManageAppItem itemUnit = new ManageAppItem();
                        itemUnit.setName(child.getName());
                        itemUnit.setSize(0L);
                        itemUnit.setPackageName(childList.get(k));
                        allSelected.add(itemUnit);
                    }
                }
                if (newGroup.getChildren().size() > 0) {
                    newGroups.add(newGroup);
                }
            }
            // The list is refilled in place, because the adapter was built around this list object
            // and must see the new rows on refresh.
            groups.clear();// 清空原列表
            for (int i = 0; i < newGroups.size(); i++) {
                groups.add(newGroups.get(i));
            }
            groupAdapter.refresh();// 重新设置adapter数据
            if (allSelected.size() > 0) {
                // A task left from an earlier clean is cancelled and then restarted with the new
                // selection.
                if (cleanTask == null) {
                    cleanTask = new MemoryCleanTask(this,
                            getActivity());
                } else {
                    cleanTask.cancel();
                }
                cleanTask.start(allSelected);
            }
        }
    }

    @Override
    public void onCleanMemory(long totalSize, long availSize) {
    }

    @Override
    public void onCleanItem(Integer totalCount, Integer totalSelectedCount,
            ManageAppItem item) {
        if (!isAdded()) {
            return;
        }
        // Each finished item advances its row's counter, and the refresh then redraws that row's
        // status.
        markCleaned(item);
        groupAdapter.refresh();
    }

    @Override
    public void onCleanFinished(Boolean res) {
        if (!isAdded()) {
            return;
        }
        // 切换到停止清理状态
        showIdleState();
        // showIdleState runs first, so cleanDone is set and the button reads done before the
        // result view covers the list.
        showScanResult();
        reportStats(5);
    }

    private void showScanResult() {
        processList.setVisibility(View.INVISIBLE);
        mainBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_done));
        statusPanel.setVisibility(View.GONE);
        centerLayout.setVisibility(View.INVISIBLE);
        // After startClean the groups hold only checked rows, so their summed size is what the
        // clean released.
        long freedSize = getTotalSize();
        String sizeText = UninstallUtils.getSizeNoUnit(freedSize)  + UninstallUtils.getUnit(freedSize);
        String formatString = context.getResources().getString(
                        StringRes.speedup_freed_size,sizeText);
        freedSizeText.setText(formatString);

        // Freed share of the clean task's total memory in whole percent, raised to 1 when it comes
        // out 0. For example, freed 30 of total 4000 gives 3000 / 4000 = 0, which is shown as 1.
        long value = freedSize * 100 / cleanTask.getTotalMemory();
        if (value == 0) {
            value = 1;
        }
        formatString = context.getResources().getString(
                StringRes.speedup_freed_proportion, value);
        proportionText.setText(formatString);

        // Counts every remaining row, which after startClean are the cleaned entries.
        int itemCount = countAll();
        formatString = context.getResources().getString(
                StringRes.speedup_summary,
                itemCount);

        String htmlString = formatString;
        // The summary resource string is parsed as HTML, so markup inside it is rendered as styled
        // text.
        Spanned htmlSpanned = Html.fromHtml(htmlString);
        SpannedString key1 = new SpannedString(htmlSpanned);
        summaryText.setText(key1);
        showResultAnimated();
    }

    private void showResultAnimated() {
        scanResultPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.VISIBLE);
        scanPanel.setEnabled(false);

        // The spinner only appears after this animation ends, through the listener set below.
        Animation anim = AnimationUtils.loadAnimation(context,
                AnimRes.speedup_result_show);
        resultPanel.setAnimation(anim);
        anim.start();

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSpinner();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
        resultListPanel.reportShown();
    }

    /**
     * Casts the image background to AnimationDrawable and starts its frames, then shows the
     * progress panel.
     */
    final void showSpinner() {
        spinnerImage.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) spinnerImage
                .getBackground();
        anim.start();

        delayShowList();
    }

    /**
     * Waits 300 ms on the calling thread before showing the progress panel; if the wait is
     * interrupted, the trace is printed and the panel stays hidden.
     */
    private void delayShowList() {
        try {
            Thread.sleep(300);
            progressPanel.setVisibility(View.VISIBLE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no scan runs or the scan found nothing. It sets the optimized colours and header
     * and puts the loading panel in place of the list. Size text and ring come from the
     * caller-supplied totals.
     */
    private void showScanningState() {
        topBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_optimized));
        middleBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_optimized));
        bottomBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_optimized));
        headerText.setText(getResources().getString(StringRes.speedup_header_optimized));
        scanPathView.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        processList.setVisibility(View.INVISIBLE);
        // 显示可用内存大小
        showBaseSize();
        // 显示进度的百分比
        showProgressPercent();
        scanListPanel.reportShown();
    }

    /**
     * End state after a clean: done colours and header, the scan panel hidden, and the button
     * re-enabled as the done action through cleanDone. The center layout is re-laid out centred in
     * its parent.
     */
    private void showIdleState() {
        topBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_done));
        middleBar.setBackgroundColor(getResources()
                .getColor(ColorRes.speedup_bg_done));
        bottomBar.setBackgroundColor(getResources()
                .getColor(ColorRes.speedup_bg_done));
        headerText.setText(getResources().getString(StringRes.speedup_header_done));
        scanPanel.setVisibility(View.GONE);

        actionButton
                .setText(getResources().getString(StringRes.speedup_button_done));
        actionButton.setEnabled(true);
        cleanDone = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLayout.setLayoutParams(params);
    }

    /**
     * The button stays disabled for the whole clean, so it cannot start another one. Checked rows
     * are marked in progress while groups still hold every row.
     */
    private void showCleaningState() {
        topBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_cleaning));
        middleBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_cleaning));
        bottomBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_cleaning));
        headerText.setText(getResources().getString(StringRes.speedup_header_cleaning));
        actionButton.setText(getResources().getString(StringRes.speedup_button_cleaning));
        actionButton.setEnabled(false);
        resetItemStates();
    }

    private void showFreedSize(long size) {
        topBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_scanning));
        middleBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_scanning));
        bottomBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_scanning));
        headerText.setText(getResources().getString(StringRes.speedup_header_scanning));
        showSizeText(size);
    }

    /**
     * Picks the header by used share: above 0.75 is high, above 0.5 is medium, otherwise low. For
     * example, total 4000 and avail 1000 give exactly 0.75, which is not above 0.75, so the header
     * is medium.
     */
    private void updateHeader(long totalSize, long availSize) {
        topBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_result));
        middleBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_result));
        bottomBar.setBackgroundColor(getResources().getColor(ColorRes.speedup_bg_result));

        long usedSize = totalSize - availSize;

        if (((double) usedSize / totalSize) > 0.75) {
            headerText.setText(getResources().getString(StringRes.speedup_header_usage_high));
        } else if (((double) usedSize / totalSize) > 0.5) {
            headerText.setText(getResources().getString(
                    StringRes.speedup_header_usage_medium));
        } else {
            headerText.setText(getResources().getString(StringRes.speedup_header_usage_low));
        }
    }

    private void showSizeText(long size) {
        // A size of zero stands for no size found and shows the unknown text.
        if (size != 0) {
            sizeDetailText.setText(getResources().getString(
                    StringRes.speedup_size_found,
                    UninstallUtils.getSizeAndUnit(size)));
        } else {
            sizeDetailText.setText(getResources().getString(
                    StringRes.speedup_size_unknown));
        }
    }

    private void showBaseSize() {
        // Uses the available size passed in the arguments; 0 shows the unknown text.
        if (availMemSize != 0) {
            sizeDetailText.setText(getResources().getString(
                    StringRes.speedup_size_available,
                    UninstallUtils.getSizeAndUnit(availMemSize)));
        } else {
            sizeDetailText.setText(getResources().getString(
                    StringRes.speedup_size_unknown));
        }
    }

    private void showProgressPercent() {
        // Needs both argument totals. For example, total 8000 and avail 2000 give 6000 * 100 /
        // 8000 = 75.
        if (availMemSize != 0 && totalMemSize != 0) {
            int percent = (int) ((totalMemSize - availMemSize) * 100 / totalMemSize);
            animateProgress(percent);
        }
    }

    private void expandGroups() {
        // 展开组
        int gCount = groups.size();
        for (int i = 0; i < gCount; i++) {
            ProcessGroup group = groups.get(i);
            if (group == null) {
                continue;
            }
            // Only enabled groups are expanded; disabled ones stay collapsed.
            if (group.isEnabled()) {
                processList.expandGroup(i);
            }
        }
    }

    private void resetItemStates() {
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ProcessInfo> children = groups.get(i)
                    .getChildren();
            for (int j = 0; j < children.size(); j++) {
                ProcessInfo child = children.get(j);
                // Checked rows get status 1 and a counter reset to 0, which markCleaned then
                // counts up as items finish.
                if (child.isChecked()) {
                    child.setStatus(1);
                    child.setPriority(0);
                }
            }
        }
    }

    /**
     * Matches the first row whose name equals the item's name, ignoring case, then stops. The row
     * reaches status 2 when its counter equals its tag count plus one. A row with two tags
     * therefore needs three callbacks: one for its own package and one for each tag item built in
     * startClean.
     */
    private void markCleaned(ManageAppItem item) {
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ProcessInfo> children = groups.get(i)
                    .getChildren();
            for (int j = 0; j < children.size(); j++) {
                ProcessInfo child = children.get(j);
                if (child.getName().compareToIgnoreCase(item.getName()) == 0) {
                    child.setPriority(child.getPriority() + 1);
                    if (child.getPriority() == (child.getTags().size() + 1)) {
                        child.setStatus(2);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Freed total shown by showScanResult: the mode 0 group sum plus the mode 1 group sum.
     */
    private long getTotalSize() {
        return sumCleanGroupSize() + sumScanGroupSize();
    }

    /**
     * Sums only the children of the first group whose mode is 0; the break stops after that group,
     * and no such group gives 0.
     */
    private long sumCleanGroupSize() {
        long size = 0;
        for (ProcessGroup group : groups) {
            if (group.getMode() != 0) {
                continue;
            }
            ArrayList<ProcessInfo> children = group.getChildren();
            for (ProcessInfo child : children) {
                size += child.getSize();
            }
            break;
        }
        return size;
    }

    /**
     * Sums only the children of the first group whose mode is 1; with no such group, for example
     * after a clean dropped it, the result is 0.
     */
    private long sumScanGroupSize() {
        long size = 0;
        for (ProcessGroup group : groups) {
            if (group.getMode() != 1) {
                continue;
            }
            ArrayList<ProcessInfo> children = group.getChildren();
            for (ProcessInfo child : children) {
                size += child.getSize();
            }
            break;
        }
        return size;
    }

    /**
     * Same count as updateActionButton, without the null checks; startClean uses it to decide
     * between the toast and a clean.
     */
    private int countSelected() {
        int num = 0;
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ProcessInfo> children = groups.get(i)
                    .getChildren();
            for (int j = 0; j < children.size(); j++) {
                ProcessInfo child = children.get(j);
                if (child.isChecked()) {
                    num += 1;
                }
            }
        }
        return num;
    }

    private int countAll() {
        int num = 0;
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ProcessInfo> children = groups.get(i)
                    .getChildren();
            for (int j = 0; j < children.size(); j++) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * Sets the text at once but moves the ring 500 ms later, passing the percent as a fraction
     * with 300 as the second argument, so 75 becomes 0.75.
     */
    private void animateProgress(final int percent) {
        progressRing.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressRing.animateTo(percent / 100.0f, 300);
            }
        }, 500);
        showPercentText(percent);
    }

    /**
     * Shrinks the final character, the percent sign, to 30% size while the number keeps full size.
     * Any exception is printed and the old text stays.
     */
    private void showPercentText(int value) {
        try {
            Spannable percentText = new SpannableString(Integer.toString(value)
                    + getResources().getString(StringRes.percent_sign));
            percentText.setSpan(new RelativeSizeSpan(0.3f),
                    percentText.length() - 1, percentText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.percentText.setText(percentText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdapterChanged() {
        updateActionButton();
    }

    private void reportStats(int mode) {
        // Only modes 4 (scan finished) and 5 (clean finished) are reported; any other value
        // returns at once.
        if (mode != 4 && mode != 5) {
            return;
        }
        long freeSize = 0;
        long busyStorage = 0;
        long totalSize = 0;
        long availSize = 0;
        long start = 0;
        long end = 0;
        long lastTime = 0;
        long time = System.currentTimeMillis();
        // Each mode reads its own task and its own time key. The old stamp is read before the new
        // one is written, so the interval measures from the previous run. The mode 5 stamp is the
        // one shouldScan checks.
        if (mode == 4) {
            freeSize = scanTask.getReleasablePercent();
            busyStorage = scanTask.getWhitelistSize();
            totalSize = scanTask.getTotalMemory();
            availSize = scanTask.getAvailMemory();
            start = scanTask.getStartTime();
            end = scanTask.getEndTime();
            lastTime = AppConfig
                    .getLong("LastSpeedupScanMemoryTime");
            AppConfig.setLong2("LastSpeedupScanMemoryTime", time);
        } else if (mode == 5) {
            // For a clean, the mode 0 group total is sent as released and the mode 1 group total
            // as whitelist.
            freeSize = sumCleanGroupSize();
            busyStorage = sumScanGroupSize();
            totalSize = cleanTask.getTotalMemory();
            availSize = cleanTask.getAvailMemory();
            start = cleanTask.getStartTime();
            end = cleanTask.getEndTime();
            lastTime = AppConfig
                    .getLong("LastSpeedupCleanMemoryTime");
            AppConfig.setLong2("LastSpeedupCleanMemoryTime", time);
        }

        long usedSize = totalSize - availSize;
        // Used share as a percentage, truncated when stored as an int; 3000 used of 4000 gives
        // 75.0.
        double proportion = 100 * ((double) usedSize / totalSize);
        long costTime = end - start;
        // The interval is whole days since the stored time. For example, 129,600,000 ms (1.5 days)
        // divided by 86,400,000 gives 1. No stored time reports 0.
        if (lastTime != 0) {
            lastTime = time - lastTime;
            lastTime /= 1000 * 60 * 60 * 24;
        } else {
            lastTime = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("test", 2);
        bundle.putInt("times", 0);
        bundle.putInt("intervaltime", (int) lastTime);
        // Every size field is divided by 1024 * 1024 with integer division before it is put in the
        // bundle.
        bundle.putLong("released", freeSize / (1024 * 1024));
        bundle.putInt("proportion", (int) proportion);
        bundle.putLong("usedstrorage", usedSize / (1024 * 1024));
        bundle.putLong("whitelist", busyStorage / (1024 * 1024));
        bundle.putLong("storage", totalSize / (1024 * 1024));
        bundle.putInt("action", mode);
        bundle.putLong("costtime", costTime);
        bundle.putString("source", String.valueOf(sourceFrom));
        KInfocHelper.reportMarketSpeedup(bundle);
    }

    /**
     * Reports mode 6 or 7 from startScan before any task runs. Only the interval and the source
     * carry data; every other field is zero, and the scan time key is read but not updated.
     */
    private void reportEarlyStats(int mode) {
        long time = System.currentTimeMillis();
        long lastTime = AppConfig
                .getLong("LastSpeedupScanMemoryTime");
        if (lastTime != 0) {
            lastTime = time - lastTime;
            lastTime /= 1000 * 60 * 60 * 24;
        } else {
            lastTime = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("test", 2);
        bundle.putInt("times", 0);
        bundle.putInt("intervaltime", (int) lastTime);
        bundle.putLong("released", 0L);
        bundle.putInt("proportion", 0);
        bundle.putLong("usedstrorage", 0L);
        bundle.putLong("whitelist", 0L);
        bundle.putLong("storage", 0L);
        bundle.putInt("action", mode);
        bundle.putLong("costtime", 0L);
        bundle.putString("source", String.valueOf(sourceFrom));
        KInfocHelper.reportMarketSpeedup(bundle);
    }
    
    /**
     * Reports only rows whose check state differs from their group's default: an unchecked row in
     * a mode 0 group, or a checked row in a mode 1 group. Each case is sent with its own pair of
     * codes.
     */
    private void reportItemStats() {
        for (ProcessGroup group : groups) {
            ArrayList<ProcessInfo> children = group.getChildren();
            for (ProcessInfo child : children) {
                if ( group.getMode() == 0
                    && ! child.isChecked()) {
                    KInfocHelper.reportManageChoose(
                            2, 
                            child.getPackageName(), 
                            2, 
                            1, 
                            child.getName());
                } else if (group.getMode() == 1
                        && child.isChecked()) {
                    KInfocHelper.reportManageChoose(
                            2, 
                            child.getPackageName(), 
                            1, 
                            2, 
                            child.getName());
                }
            }
        }
    }
}
