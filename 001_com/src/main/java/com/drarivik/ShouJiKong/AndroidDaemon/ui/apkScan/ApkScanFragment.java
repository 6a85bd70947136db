/*
 * Scans for APK files, sorts each item found into an installed group or an uninstalled group, and
 * lets the user select items and clean them while statistics are reported at each stage. Scan
 * events arrive as Handler messages that ScanMessageHandler passes back into addScannedItem,
 * onScanFinished and the refresh methods. Every change to installedGroup or uninstalledGroup ends
 * by refilling the shared groups list and posting message 2 so the list redraws. onCreate
 * registers for package events, onStart starts the scan once, and onDestroy unregisters and stops
 * it. Results are shown by showResultSummary, whose slide animation ends in startLoadingAnimation
 * through SlideAnimationListener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannedString;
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
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan.ApkScanner;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TaskState;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.Listener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.ListenerHub;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.cards.ApkScanCardView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.BaseDownloadFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.UninstallUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;
import com.drarivik.stat.KInfocHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ApkScanFragment extends BaseDownloadFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, Listener {

	/**
	 * Set in onAttach; used for toasts, the adapters and the slide animation.
	 */
	Context context;
	ListView cleanList;

	PinnedHeaderExpandableListView listView = null;
	ApkScanExpandableAdapter groupAdapter = null;

	/**
	 * Given to scanManager.startScan in onStart and set to null in onDestroy.
	 */
	private ScanProgressListener scanListener = new ScanProgressSender(this);
	ScanListener itemListener = new ScanListenerHandler(this);
	/**
	 * Completion callback for cleaning: startClean calls it directly on versions before Honeycomb,
	 * otherwise ListAnimRunnable hands it to the list animator.
	 */
	ScanFinishListener cleanHelper = new ScanStartListener(this);

	private TextView sizeText = null;
	private TextView sizeUnitText = null;
	private TextView countText = null;
	private TextView emptyText = null;
	private TextView titleText = null;
	private TextView resultSizeText = null;
	private TextView resultUnitText = null;

	private RelativeLayout emptyLayout = null;
	private RelativeLayout backLayout = null;
	private RelativeLayout scanLayout = null;
	private RelativeLayout slideLayout = null;
	private LinearLayout emptyHintLayout = null;
	private LinearLayout listHeaderLayout = null;
	private LinearLayout animLayout = null;

	Button cleanButton = null;
	private Button doneButton = null;

	/**
	 * Lets onStart start the scan only once per fragment instance, although onStart runs each time
	 * the fragment becomes visible.
	 */
	private boolean started = false;
	/**
	 * Becomes true when the scan finishes, and the clean button starts cleaning only after that;
	 * read and written only through the synchronized accessors.
	 */
	private boolean cleaning = false;

	private AppSizeComparator sortComparator;

	/**
	 * Groups the list shows: installedGroup and/or uninstalledGroup, only those that have items,
	 * installed first. It is cleared and refilled in place rather than reassigned, so it stays the
	 * same list object that ScanMessageHandler gives the adapter.
	 */
	ArrayList<TaskState> groups = new ArrayList<TaskState>();

	private ApkScanner scanManager;

	TaskState installedGroup = null;
	TaskState uninstalledGroup = null;

	/**
	 * False until the first onResume, so the resume that follows creation does not rebuild the
	 * groups.
	 */
	private boolean resumedOnce = false;

	boolean scanDone = false;

	/**
	 * Accumulated by computeSelectedSize and shown by showResultSummary.
	 */
	private long selectedSize = 0;

	/**
	 * Parsed in readArguments and passed to every statistics report and to the result card;
	 * onPause resets it to 0.
	 */
	private int sourceFrom = 0;

	private RelativeLayout bottomLayout = null;

	private long totalMemSize = 0;
	private long availMemSize = 0;

	private ListView resultList = null;

	private ApkScanCardView cardView;
	private ImageView loadingIcon;
	ScanPathView scanPathView;

	private String logTag = ApkScanFragment.class.getSimpleName();

	/**
	 * Built with Handler's no-argument constructor, so its messages are handled on the Looper of
	 * the thread that constructs the fragment.
	 */
	Handler handler = new ScanMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with removeListener in onDestroy; while registered, onEvent rebuilds the groups.
		ListenerHub.getInstance().addListener(this);
		readArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the root
		// view.
		View v = inflater.inflate(LayoutRes.apk_scan_layout, null);
		// bindViews also calls initData, so the views, scanManager and both groups exist before
		// initPanel runs and before onStart starts the scan.
		bindViews(v);
		initPanel();

		return v;
	}

	private void initPanel() {
		cardView = new ApkScanCardView(getActivity());
		// resultList is looked up in bindViews, which has to run first.
		cardView.bind(resultList, sourceFrom);
	}

	private void bindViews(View v) {
		listView = (PinnedHeaderExpandableListView) v.findViewById(IdRes.apk_group_list);
		cleanButton = (Button) v.findViewById(IdRes.clean_button);
		doneButton = (Button) v.findViewById(IdRes.done_button);

		cleanButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		scanPathView = (ScanPathView) v.findViewById(IdRes.scan_path_view);

		sizeText = (TextView) v.findViewById(IdRes.size_text);
		sizeUnitText = (TextView) v.findViewById(IdRes.size_unit_text);
		countText = (TextView) v.findViewById(IdRes.count_text);
		titleText = (TextView) v.findViewById(IdRes.title_text);
		emptyText = (TextView) v.findViewById(IdRes.empty_text);
		resultSizeText = (TextView) v.findViewById(IdRes.result_size_text);
		resultUnitText = (TextView) v.findViewById(IdRes.result_unit_text);
		loadingIcon = (ImageView) v.findViewById(IdRes.loading_icon);

		backLayout = (RelativeLayout) v.findViewById(IdRes.back_layout);
		emptyLayout = (RelativeLayout) v.findViewById(IdRes.empty_layout);
		scanLayout = (RelativeLayout) v.findViewById(IdRes.scan_layout);
		listHeaderLayout = (LinearLayout) v.findViewById(IdRes.list_header_layout);
		emptyHintLayout = (LinearLayout) v.findViewById(IdRes.empty_hint_layout);
		slideLayout = (RelativeLayout) v.findViewById(IdRes.slide_layout);

		backLayout.setOnClickListener(this);
		listView.setOnChildClickListener(this);

		listView.setGroupClickBehavior(this, true);

		cleanList = (ListView) v.findViewById(IdRes.clean_list);

		bottomLayout = (RelativeLayout) v.findViewById(IdRes.bottom_layout);

		animLayout = (LinearLayout) v.findViewById(IdRes.anim_layout);
		resultList = (ListView) v.findViewById(IdRes.result_list);

		// Called last because initData writes to titleText, which must already be bound.
		initData();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first resume only sets the flag. Each later resume before scanDone reclassifies
		// items, so packages installed or removed meanwhile move to the right group.
		if (!resumedOnce || scanDone) {
			resumedOnce = true;
		} else {
			rebuildGroups();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!started) {
			// Needs scanManager, which initData created during onCreateView.
			scanManager.startScan(scanListener);
			started = true;

			scanPathView.start();

			recordScanStart();
		}
	}

	private void recordScanStart() {
		AppMarketPreferences prefs = new AppMarketPreferences();
		long lastTime = prefs.getLong2("LastApkScanTime", 0);
		long time = System.currentTimeMillis();
		long space = time - lastTime;
		// Whole days since the last recorded scan. Integer division truncates, so 2.5 days
		// (216,000,000 ms) gives 2. A stored time of 0 means no earlier scan and reports 0.
		long day = space / 24 / 3600 / 1000;
		int interval = (lastTime != 0) ? (int) day : 0;

		// Reports the start with zero counts. reportScanResult passes 1 and reportCleanStats
		// passes 2 in the same argument position.
		KInfocHelper.reportManageApk(0, 0, 0, 0, 0, 0, 3, interval, sourceFrom);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Reports sent after this, including any after a resume, carry 0 as the source.
		sourceFrom = 0;
	}

	@Override
	public void initData() {

		scanManager = new ApkScanner();

		sortComparator = new AppSizeComparator(this);

		titleText.setText(StringRes.apk_scan_title);

		installedGroup = new TaskState();
		installedGroup.setProgress(1);

		uninstalledGroup = new TaskState();
		uninstalledGroup.setProgress(2);

	}

	@Override
	public void onPageToShow(int position) {

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == IdRes.back_layout) {
			getActivity().finish();

		} else if (v.getId() == IdRes.clean_button) {
			// Once scanDone is set, the clean button only closes the screen.
			if (scanDone) {
				getActivity().finish();
			} else {
				// cleaning becomes true only in onScanFinished, so a press during the scan shows
				// the not-finished toast instead.
				if (getCleaning()) {
					startClean();
				} else {
					Toast.makeText(context, StringRes.apk_scan_not_finished, Toast.LENGTH_LONG)
							.show();
				}
			}

		} else if (v.getId() == IdRes.done_button) {
			if (getActivity() != null) {
				Activity act = getActivity();
				// Sets result code 1 for the calling activity before closing.
				act.setResult(1);
				act.finish();
			}
		}
	}

	/**
	 * Expands each shown group whose running flag is set. onGroupClick toggles that flag, so a
	 * group's expanded state survives list refreshes.
	 */
	final void expandSelectedGroups() {
		int count = groups.size();
		for (int index = 0; index < count; ++index) {
			TaskState group = groups.get(index);
			if (group != null && group.isRunning()) {
				listView.expandGroup(index);
			}
		}
	}

	/**
	 * At most one item has the expanded flag: all others are cleared, then the tapped one is
	 * toggled. Returning false keeps the list's default click handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Views that are not GroupChildItemView are ignored.
		if (v instanceof GroupChildItemView) {
			GroupChildItemView chlidView = (GroupChildItemView) v;

			DetailBean2 data = chlidView.getItem();
			clearOtherSelections(data);

			boolean expanded = data.isExpanded();
			chlidView.getItem().setExpanded(!expanded);
			groupAdapter.removeEmptyGroups();

		}

		return false;
	}

	/**
	 * Items are compared by reference, so only the exact tapped object keeps its flag and every
	 * other item is collapsed.
	 */
	private void clearOtherSelections(DetailBean2 selectedItem) {
		int count0 = installedGroup.getItems().size();
		int count1 = uninstalledGroup.getItems().size();

		for (int index = 0; index < count0; ++index) {
			DetailBean2 item = installedGroup.getItems().get(
					index);
			if (item != selectedItem) {
				item.setExpanded(false);
			}
		}

		for (int index = 0; index < count1; ++index) {
			DetailBean2 item = uninstalledGroup.getItems().get(
					index);
			if (item != selectedItem) {
				item.setExpanded(false);
			}
		}

	}

	/**
	 * Installed items (flagged, or found installed by package name) are hidden and preselected. Other
	 * items are left unselected. Both groups are re-sorted and the group list rebuilt on every
	 * item, then message 2 refreshes the UI.
	 */
	void addScannedItem(DetailBean2 item) {
		if (item != null) {
			if (item.isInstalled()) {
				installedGroup.getItems().add(item);
				item.setHidden(true);
				item.setChecked(true);
			} else {
				if (PackageUtils.isPackageInstalled(
						DaemonApplication.mContext, item.getPackageName())) {
					installedGroup.getItems().add(item);
					item.setHidden(true);
					item.setChecked(true);
				} else {
					uninstalledGroup.getItems().add(item);
					item.setHidden(false);
				}
			}

			// Sorting on each arrival keeps both groups in sortComparator order while items stream
			// in.
			Collections.sort(installedGroup.getItems(), sortComparator);
			Collections.sort(uninstalledGroup.getItems(), sortComparator);

			// Refilled so an empty group never appears; for example, if only uninstalled items
			// have been found, groups holds just uninstalledGroup.
			groups.clear();
			if (installedGroup.getItems().size() != 0) {
				groups.add(installedGroup);
			}
			if (uninstalledGroup.getItems().size() != 0) {
				groups.add(uninstalledGroup);
			}

			// refresh the group list
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	void onScanFinished(long scanTime) {

		// Reported first, while the lists hold the full scan result and before LastApkScanTime is
		// overwritten.
		reportScanResult(scanTime);

		// From here on the clean button can start cleaning in onClick.
		setCleaning(true);

		scanPathView.stop();
		scanPathView.setVisibility(View.GONE);

		// With no items at all, the list and its header make way for the empty text and hint.
		if (installedGroup.getItems().size()
				+ uninstalledGroup.getItems().size() == 0) {
			listHeaderLayout.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			emptyHintLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			updateCleanButton();
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	final void updateSummary() {
		// Fragment.getResources throws IllegalStateException when the fragment is not attached, so
		// updates that arrive after detach are dropped.
		if (!this.isAdded()) {
			return;
		}

		int installedSize = installedGroup.getItems().size();
		int uninstalledSize = uninstalledGroup.getItems().size();

		final int itemCount = installedSize + uninstalledSize;
		long totalSize = 0;

		// Counts every item, selected or not; items of 3 MB and 1 MB give a 4 MB total and a count
		// of 2.
		for (int index = 0; index < installedSize; ++index) {
			DetailBean2 ui = installedGroup.getItems().get(index);
			totalSize += ui.getSize();
		}

		for (int index = 0; index < uninstalledSize; ++index) {
			DetailBean2 ui = uninstalledGroup.getItems().get(
					index);
			totalSize += ui.getSize();
		}

		boolean isEmpty = (itemCount == 0);

		if (!isEmpty) {
			String size = UninstallUtils.getSizeNoUnit(totalSize);
			String unit = UninstallUtils.getUnit(totalSize);
			sizeText.setText(size);
			sizeUnitText.setText(this.getResources().getString(StringRes.apk_scan_size_unit,
					unit));
			countText.setText(getResources().getString(StringRes.apk_scan_count, itemCount));
		} else {
			// Uses the same empty layout as onScanFinished, so the list also gives way to the
			// empty text if the groups become empty later.
			listHeaderLayout.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			emptyHintLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Only selected (checked) items count here. With none selected the button shows the plain label.
	 */
	final void updateCleanButton() {
		if (!this.isAdded()) {
			return;
		}

		int installedSize = installedGroup.getItems().size();
		int uninstalledSize = uninstalledGroup.getItems().size();

		int itemCount = 0;

		long totalSize = 0;

		for (int index = 0; index < installedSize; ++index) {
			DetailBean2 ui = installedGroup.getItems().get(index);
			if (ui != null && ui.isChecked()) {
				totalSize += ui.getSize();
				++itemCount;
			}
		}

		for (int index = 0; index < uninstalledSize; ++index) {
			DetailBean2 ui = uninstalledGroup.getItems().get(
					index);
			if (ui != null && ui.isChecked()) {
				totalSize += ui.getSize();
				++itemCount;
			}
		}

		String buttonText = null;
		// Two checked items of 3 MB and 2 MB give itemCount 2, with 5 MB passed as the size format
		// argument.
		if (itemCount > 0) {
			String size = UninstallUtils.getSizeAndUnit(totalSize);
			buttonText = this.getResources().getString(StringRes.apk_clean_button_selected, itemCount,
					size);
			cleanButton.setText(buttonText);

		} else {
			buttonText = this.getResources().getString(StringRes.apk_clean_button);
			cleanButton.setText(buttonText);
		}

	}

	void showCleanTip(String size) {
		// Refreshes the header totals first so they match the remaining items when the tip
		// appears.
		updateSummary();

		String text = context.getResources().getString(StringRes.apk_clean_tip, size);
		// The tip string is parsed as HTML, so any markup in the resource is rendered in the
		// toast.
		SpannedString span = new SpannedString(Html.fromHtml(text));
		ToastHelper helper = new ToastHelper();
		helper.show(span, context);
	}

	private void startClean() {
		int installedSize = installedGroup.getItems().size();
		int uninstalledSize = uninstalledGroup.getItems().size();

		int itemCount = 0;
		ArrayList<DetailBean2> freeItems = new ArrayList<DetailBean2>();

		// Collects checked items from both groups, installed first, each in list order.
		for (int index = 0; index < installedSize; ++index) {
			DetailBean2 ui = installedGroup.getItems().get(index);
			if (ui != null && ui.isChecked()) {
				freeItems.add(ui);
				++itemCount;
			}
		}

		for (int index = 0; index < uninstalledSize; ++index) {
			DetailBean2 ui = uninstalledGroup.getItems().get(
					index);
			if (ui != null && ui.isChecked()) {
				freeItems.add(ui);
				++itemCount;
			}
		}

		if (itemCount > 0) {
			listView.setVisibility(View.INVISIBLE);
			listHeaderLayout.setVisibility(View.INVISIBLE);

			// On Honeycomb and later the selected items are shown in cleanList and animated out;
			// older versions go straight to the finish callback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				cleanList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("正在清理");

				// cleanAdapter is only created on this branch, which is why resetCleanList checks
				// the same version.
				cleanAdapter = new ChildItemAdapter(freeItems, context);
				cleanAdapter.setGroupIndex(284);

				// Disabled so rows cannot be tapped while they animate.
				cleanList.setEnabled(false);
				cleanList.setAdapter(cleanAdapter);

				// Posted so the animation runs after cleanList has laid out the new adapter's
				// rows.
				cleanList.post(new ListAnimRunnable(this));
			} else {

				cleanHelper.onFinished();
			}
		} else {
			// Nothing is removed when no item is checked.
			Toast.makeText(context, StringRes.apk_clean_none_selected, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reclassifies every item by current install state. Selection (checked) flags are kept as they
	 * are, unlike in addScannedItem.
	 */
	private void rebuildGroups() {
		// Both lists are copied before they are cleared, because the loop below re-adds those same
		// items.
		ArrayList<DetailBean2> allItems = new ArrayList<DetailBean2>();

		allItems.addAll(installedGroup.getItems());
		allItems.addAll(uninstalledGroup.getItems());

		installedGroup.getItems().clear();
		uninstalledGroup.getItems().clear();

		int count = allItems.size();
		for (int index = 0; index < count; ++index) {
			DetailBean2 item = allItems.get(index);
			if (item.isInstalled()) {
				installedGroup.getItems().add(item);
				item.setHidden(true);
			} else {
				if (PackageUtils.isPackageInstalled(
						DaemonApplication.mContext, item.getPackageName())) {
					installedGroup.getItems().add(item);
					item.setHidden(true);
				} else {
					uninstalledGroup.getItems().add(item);
					item.setHidden(false);
				}
			}
		}

		Collections.sort(installedGroup.getItems(), sortComparator);
		Collections.sort(uninstalledGroup.getItems(), sortComparator);

		groups.clear();
		if (installedGroup.getItems().size() != 0) {
			groups.add(installedGroup);
		}
		if (uninstalledGroup.getItems().size() != 0) {
			groups.add(uninstalledGroup);
		}

		// refresh the group list
		Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	public synchronized boolean getCleaning() {
		return cleaning;
	}

	public synchronized void setCleaning(boolean cleaning) {
		this.cleaning = cleaning;
	}

	@Override
	public void onEvent(String packageName) {
		// Any package event, whatever the name, triggers a full reclassification.
		rebuildGroups();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int position,
			long id) {
		if (v instanceof GroupParentItemView) {
			GroupParentItemView groupView = (GroupParentItemView) v;
			TaskState group = groupView.getGroup();
			if (group != null) {
				// Toggled before the list handles the click; returning false lets the list expand
				// or collapse the group as usual.
				group.setRunning(!group.isRunning());
			}
		}

		return false;
	}

	/**
	 * Set by startClean on Honeycomb and later; null until then.
	 */
	private ChildItemAdapter cleanAdapter;

	/**
	 * Must follow startClean on the same version branch, because cleanAdapter is null otherwise.
	 */
	final void resetCleanList() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cleanAdapter.getItems().clear();
			cleanAdapter.notifyDataSetChanged();

			emptyText.setVisibility(View.INVISIBLE);
			cleanList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adds checked item sizes onto the current value of selectedSize, which this method does not
	 * reset.
	 */
	final void computeSelectedSize() {
		int count = installedGroup.getItems().size();
		for (int i = 0; i < count; i++) {
			DetailBean2 item = installedGroup.getItems().get(i);
			if (item != null && item.isChecked()) {
				selectedSize += item.getSize();
			}
		}

		count = uninstalledGroup.getItems().size();
		for (int i = 0; i < count; i++) {
			DetailBean2 item = uninstalledGroup.getItems().get(i);
			if (item != null && item.isChecked()) {
				selectedSize += item.getSize();
			}
		}
	}

	final void showResultSummary() {
		scanLayout.setVisibility(View.GONE);
		cleanButton.setVisibility(View.GONE);

		// UninstallUtils splits selectedSize into a number text and a unit text for the two result
		// views.
		resultSizeText.setText(UninstallUtils.getSizeNoUnit(selectedSize));
		resultUnitText.setText(UninstallUtils.getUnit(selectedSize));

		startSlideAnimation();
	}

	private void startSlideAnimation() {
		slideLayout.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(context,
				AnimRes.result_slide);
		slideLayout.setAnimation(animation);
		animation.start();

		// SlideAnimationListener calls startLoadingAnimation when this slide ends.
		animation.setAnimationListener(new SlideAnimationListener(this));
	}

	final void startLoadingAnimation() {
		cardView.reportExposure();

		animLayout.setVisibility(View.VISIBLE);

		loadingIcon.setVisibility(View.VISIBLE);
		// Needs loadingIcon's background to be an AnimationDrawable; any other drawable makes this
		// cast throw ClassCastException.
		AnimationDrawable animDrawable = (AnimationDrawable) loadingIcon
				.getBackground();
		animDrawable.start();

		showResultListDelayed();
	}

	private void showResultListDelayed() {
		try {
			// Blocks the calling thread for 300 ms before showing the result list; if interrupted,
			// the list stays hidden.
			Thread.sleep(300);
			resultList.setVisibility(View.VISIBLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void reportScanResult(long scanTime) {
		int itemCount = 0;
		long totalSize = 0;

		int installedSize = installedGroup.getItems().size();
		for (int index = 0; index < installedSize; ++index) {
			DetailBean2 ui = installedGroup.getItems().get(index);
			// Null items add 0 to the total but still count toward itemCount, which comes from the
			// list sizes.
			totalSize += (ui != null ? ui.getSize() : 0);
		}

		int uninstalledSize = uninstalledGroup.getItems().size();
		for (int index = 0; index < uninstalledSize; ++index) {
			DetailBean2 ui = uninstalledGroup.getItems().get(
					index);
			if (ui != null) {
				totalSize += ui.getSize();
			}
		}

		itemCount = installedSize + uninstalledSize;

		AppMarketPreferences prefs = new AppMarketPreferences();
		// Read before the write below, so interval measures the gap since the previous scan, not
		// this one.
		long lastTime = prefs.getLong2("LastApkScanTime", 0);
		long time = System.currentTimeMillis();
		long space = time - lastTime;
		long day = space / 24 / 3600 / 1000;
		int interval = (lastTime != 0) ? (int) day : 0;

		KInfocHelper.reportManageApk(scanTime, itemCount, installedSize, 0,
				totalSize, 0, 1, interval, sourceFrom);

		// The time stored here is where the next scan's interval starts.
		prefs.getEditor().putLong("LastApkScanTime", time)
				.commit();
	}

	final void reportCleanStats() {
		int itemCount = 0;

		long totalSize = 0;
		long clearSize = 0;

		int installedSize = installedGroup.getItems().size();
		// All items count toward totalSize, only checked ones toward clearSize and itemCount;
		// items of 1, 2 and 4 MB with only the 4 MB one checked give 7 MB, 4 MB and 1.
		for (int index = 0; index < installedSize; ++index) {
			DetailBean2 ui = installedGroup.getItems().get(index);
			totalSize += ui.getSize();
			if (ui != null && ui.isChecked()) {
				clearSize += ui.getSize();
				++itemCount;
			}
		}

		int uninstalledSize = uninstalledGroup.getItems().size();
		for (int index = 0; index < uninstalledSize; ++index) {
			DetailBean2 ui = uninstalledGroup.getItems().get(
					index);
			totalSize += ui.getSize();
			if (ui != null && ui.isChecked()) {
				clearSize += ui.getSize();
				++itemCount;
			}
		}

		KInfocHelper.reportManageApk(0, installedSize + uninstalledSize, installedSize, itemCount,
				totalSize, clearSize, 2, 0, sourceFrom);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		ListenerHub.getInstance().removeListener(this);

		// Stops the scan so no more progress is sent for this fragment; the listener reference is
		// then dropped.
		scanManager.stopScan();

		scanManager = null;
		scanListener = null;
	}

	/**
	 * Deletes the file named by getFilePath() for a selected item. Null or unselected items are
	 * ignored.
	 */
	final void openItemInfo(DetailBean2 item) {
		if (item != null && item.isChecked()) {
			FileUtils.deleteFile(item.getFilePath());
		}
	}

	private void readArguments() {
		Bundle args = this.getArguments();
		// Without arguments, sourceFrom and both memory sizes stay 0.
		if (args == null || args.isEmpty()) {
			return;
		}

		// Expects a HashMap<String, String> stored under "SerializableParam".
		Serializable paramSer = args
				.getSerializable("SerializableParam");
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (paramSer != null) ? (HashMap<String, String>) paramSer
				: null;
		if (params == null || params.isEmpty())
			return;

		String sourceFromStr = params.get("sourceFrom");
		// Values must be decimal numbers; parseInt and parseLong throw NumberFormatException for
		// anything else.
		if (sourceFromStr != null && !sourceFromStr.isEmpty()) {
			sourceFrom = Integer.parseInt(sourceFromStr);
		}

		String totStr = params.get("totalMemSize");
		String availStr = params.get("availMemSize");
		if (totStr != null && !totStr.isEmpty()) {
			totalMemSize = Long.parseLong(totStr);
		}
		if (availStr != null && !availStr.isEmpty()) {
			availMemSize = Long.parseLong(availStr);
		}
	}

}
