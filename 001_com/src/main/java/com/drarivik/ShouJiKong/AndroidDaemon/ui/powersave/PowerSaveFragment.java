/*
 * Drives the power-save screen. On every start it clears the list, reads the saved select-all
 * setting and starts a PowerSaveScanTask, which reports found items one by one through
 * onCleanResult. Each accepted result creates any missing groups, inserts the item at a computed
 * position, retitles the group with its new child count and redraws the list. On stop the scan is
 * cancelled, statistics are reported if the switch was flipped, and the selection is saved if a
 * clean was started.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveDataHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveReporter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveScanTask;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.BaseDownloadFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

public class PowerSaveFragment extends BaseDownloadFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener, PowerSaveCallback {

	private Context activity = null;
	
	// 顶部标题栏
	private TextView titleText = null; 
	private RelativeLayout backLayout = null;
	private RelativeLayout bottomLayout = null;
	private ImageButton toggleButton = null;
	
	// 列表
	private PowerSaveAdapter adapter = null;
	private PinnedHeaderExpandableListView listView = null;
	private ArrayList<PowerSaveGroup> groups = null;
	private PowerSaveScanTask scanner = null;
	
	private boolean selectAll = false;
	/**
	 * Set by onCleanStart and cleared in onStart and onStop; onStop saves the selection only when
	 * this is set.
	 */
	private boolean dirty = false;
	
	/** 第一组中锁定子项与有大小子项的计数，用于确定插入位置 */
	private int[] counts = { 0, 0 };
	
	/**
	 * One title per group; isValidGroup uses the array's length of two to limit which group
	 * indices may exist.
	 */
	private int[] titleResIds = {
		StringRes.powerSaveFirstGroupTitle,
		StringRes.powerSaveSecondGroupTitle
	};
	
	  final private int firstGroupIndex = 0;
	  final private int secondGroupIndex = 1;
	  
	  /**
	   * Set when the user flips the select-all switch; it makes onStop report group statistics.
	   */
	  private boolean changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.powerSaveFragment, null);
		bindViews(view);
		initData();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initListData();
		updateToggleIcon();
		dirty = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		if (scanner != null) {
			scanner.cancel();
		}
		
		if (changed) {
			PowerSaveReporter.reportGroupStats(selectAll, 
				2, groups, 
				1);
		}
		
		if (dirty) {
			saveState();
		}
		
		dirty = false;
		changed = false;
		super.onStop();
	}
	
	private void bindViews(View view) {
		listView = (PinnedHeaderExpandableListView) view
				.findViewById(IdRes.expandableList);
		listView.setOnChildClickListener(this);
		
		titleText = (TextView)view.findViewById(IdRes.titleText);
		backLayout = (RelativeLayout)view.findViewById(IdRes.backLayout);
		backLayout.setOnClickListener(this);
		
		toggleButton = (ImageButton)view.findViewById(IdRes.selectAllButton);
		toggleButton.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		titleText.setText(StringRes.powerSaveTitle);
		resetData();
	}

	@Override
	public void onPageToShow(int pageindex) {
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// A row click toggles the item only while select-all is on, the same condition under which
		// the row's own checkbox is enabled; returning false leaves the click to the list view's
		// default handling.
		if (v != null && v instanceof PowerSaveChildView && selectAll) {			
			((PowerSaveChildView)v).toggle();
		}
		return false;
	}

	private void resetData() {
		if (groups == null) {
			groups = new ArrayList<PowerSaveGroup>();
		}
		// Group objects are kept and only emptied, so their old titles stay until new results
		// retitle them.
		for (PowerSaveGroup item : groups) {
			item.clearChildren();
		}
		
		/* Reset counter */
		counts[0] = 0;
		counts[1] = 0;
	}
	
	private void ensureGroups(int groupIndex) {
		/* Create missing groups */
		if (isValidGroup(groupIndex)) {
			// Items are addressed by group position, so every index up to the requested one must
			// exist; a missing one throws IndexOutOfBoundsException and is created. Because the
			// loop climbs from 0, each new group is appended at exactly index i.
			for (int i = 0; i <= groupIndex; i++) {
				try {
					groups.get(i);				
				} catch (IndexOutOfBoundsException e) {
					createGroup(i);
				}
			}
		}
	}
	
	private void createGroup(int groupIndex) {
		// The title is formatted with a count of 0, and addItem reformats it with the real count.
		String groupTitle = activity.getString(titleResIds[groupIndex], 0);
		boolean expanded = PowerSaveDataHelper.getInstance().isGroupSelected(
			groupIndex);
		
		PowerSaveGroup item = new PowerSaveGroup();
		item.setSortOrder(groupIndex);
		item.setName(groupTitle);
		// The group has no children yet, so the saved selection only sets the group's own flag
		// here.
		item.setExpanded(expanded);
		groups.add(item);
	}
	
	private void initListData() {
		resetData();
		logEvent("initListData_start");
		loadSelectAllState();
		startScanner();
		logEvent("initListData_end");

	}
	
	private void loadSelectAllState() {
		selectAll = PowerSaveDataHelper.getInstance().isUserCfgEnabled();
	}

	private void updateList() {
		// Runs before rows are bound, so every row picks up the current select-all state as its
		// enabled flag.
		applySelectAll();
		
		logEvent("updateList_start");
		// The first result creates the adapter over the shared groups list; later results reattach
		// it if the list view holds a different adapter, or otherwise just notify it.
		if (adapter == null) {
			adapter = new PowerSaveAdapter(groups, getActivity());
			adapter.setChildHeight(285);
			listView.setAdapter(adapter);
		} else if (listView.getExpandableListAdapter() != adapter) {
			listView.setAdapter(adapter);
		} else {
			adapter.refresh();
		}
		expandGroups();
		logEvent("updateList_end");
	}
	
	private void expandGroups() {
		int groupCount = groups.size();
		for (int i = 0; i < groupCount; i++) {
			PowerSaveGroup item = groups.get(i);
			// Expansion follows each group's visible flag, which the adapter updates on every
			// header bind; new groups start visible, so they open expanded.
			if (item != null && item.isVisible()) {
				listView.expandGroup(i);
			}
		}
	}
	
	private void startScanner() {
		scanner = new PowerSaveScanTask(this, activity);
		scanner.start2();
	}

	@Override
	public void onCleanResult(int groupIndex, final PowerSaveItem child) {
		
		// Results that arrive after the fragment is detached, or that name a group outside the
		// title table, are dropped.
		if (!isAdded() || !isValidGroup(groupIndex)
			|| child == null || groups == null) {
			return;
		}
		
		logEvent("OnScanProgress");
		ensureGroups(groupIndex);
		int index = computeItemIndex(groupIndex, child);
		addItem(groupIndex, child, index);
		
		updateList();
	}
	
	private void addItem(int groupIndex, PowerSaveItem child, int index) {
		// -1 means there is no ordered slot, so the item is appended after everything else.
		if (-1 == index) {
			groups.get(groupIndex).addChild(child);
		} else {
			groups.get(groupIndex).addChildAt(index, child);
		}
		int childCount = groups.get(groupIndex).getChildCount();
		String title = activity.getString(titleResIds[groupIndex], childCount);
		groups.get(groupIndex).setName(title);
	}

	private int computeItemIndex(int groupIndex, PowerSaveItem child) {
		// In the first group, locked items go to the front and sized items follow them, each kept
		// in arrival order; all other items get -1. For example, locked A gets 0 (counts 1,0),
		// sized B gets 1+0=1 (counts 1,1), locked C gets 1 and pushes B to 2 (counts 2,1), and
		// sized D gets 2+1=3.
		int index = -1;
		if (groupIndex == firstGroupIndex) {
			if (child.isLocked()) {			
				index = counts[0]++; // 锁定的子项排在最前
			} else if (child.getSize() != 0){
				index = counts[0] + counts[1]++;
			}
		}
		return index;
	}

	@Override
	public void onCleanStart() {
		dirty = true;
		PowerSaveReporter.reportGroupStats(selectAll, 
			1, groups, 
			1);
	}
	
	private void logEvent(String event) {
		Logger.e("PowerSaveFragment", event);
	}

	@Override
	public void onClick(View v) {			
		int id = v.getId();
		if (IdRes.backLayout == id) {
			closeActivity();
		} else if (IdRes.selectAllButton == id) {
			toggleSelectAll();
		}
	}

	private void closeActivity()
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.finish();
		}
	}
	
	private void toggleSelectAll() {
		selectAll = !selectAll;
		updateToggleIcon();
			
		updateList();
		changed = true;
	}
	
	private void updateToggleIcon() {
		// Update toggle icon
		if (selectAll) {
			toggleButton.setImageDrawable(activity.getResources()
				.getDrawable(DrawableRes.switchOn));			
		} else {
			toggleButton.setImageDrawable(activity.getResources()
				.getDrawable(DrawableRes.switchOff));
		}
	}
	
	private void applySelectAll() {
		// Copies select-all into each group's expandable flag, which the adapter passes to the
		// rows as their enabled state.
		for (PowerSaveGroup item : groups) {
			item.setExpandable(selectAll);
		}
	}

	private void saveState() {
		PowerSaveDataHelper.getInstance().saveSelection(groups, selectAll);
	}
	
	private boolean isValidGroup(int groupIndex) {
		int length = titleResIds.length;
		return groupIndex >= 0 && groupIndex < length;
	}

}
