package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.AccessibilityService.AutoInstallConfirmActivity;
import com.drarivik.Start;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUninstallManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UninstallListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveDataHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveItem;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The management tools, each opened as the app's menus open them (UiInstance page 41 with a
 * "source"): the uninstall list, the APK scan, the download task list and power save; the manage
 * tab's grid whose labels name what they open.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the app-event engine is a singleton whose installs awaited by an earlier test fire here.
@Config(instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.logic.download")
public class ManageToolsTest {

	interface Check {
		boolean done();
	}

	static boolean waitFor(Check c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.done(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return c.done();
	}

	static ActivityController<ManageBaseActivity> last;

	static ManageBaseActivity open(int source) {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "Tools");
		map.put("viewId", "35");
		map.put("source", String.valueOf(source));
		UiInstance.getInstance().startActivity(41, 1, map, null, host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ManageBaseActivity.class.getName(), intent.getComponent().getClassName());
		last = Robolectric.buildActivity(ManageBaseActivity.class, intent).setup();
		return last.get();
	}

	static Fragment page(ManageBaseActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
	}

	static void install(String pkg, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void uninstallListsInstalledAppsAndUninstallsOne() throws Exception {
		install("com.example.notes", false);
		install("com.example.cal", false);
		install("com.example.settings", true);
		ManageBaseActivity a = open(2);
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		waitFor(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		int notes = "com.example.notes".equals(((AppInfo) adapter.getItem(0)).getPkname()) ? 0 : 1;
		assertEquals("com.example.cal", ((AppInfo) adapter.getItem(1 - notes)).getPkname());

		((AppUninstallAdapter) adapter).addChecked(notes);
		a.findViewById(IdRes.batch_uninstall_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(IdRes.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.notes", delete.getDataString());

		// The app leaves the list once the system has removed it.
		shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		// An app removed outside the market leaves it when the system's broadcast, with the package
		// as data, reaches the manifest's receiver (as on a phone: Start.phone).
		Start.phone(app);
		shadowOf(app.getPackageManager()).deletePackage("com.example.cal");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.cal")));
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return list.getAdapter().getCount() == 0;
			}
		}));
		assertEquals(View.VISIBLE, a.findViewById(IdRes.empty_layout).getVisibility());
	}

	/**
	 * An app handed to the uninstall queue just as its worker finds the queue empty (here from
	 * onQueueEmpty) is handled too, not left in the queue.
	 */
	@Test
	public void appQueuedAsTheUninstallWorkerFinishesIsHandled() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final AppInfo cal = new AppInfo();
		cal.setPkname("com.example.cal");
		final AtomicInteger handled = new AtomicInteger();
		AppUninstallManager manager = new AppUninstallManager() {
			boolean queued;

			@Override
			public void onQueueEmpty() {
				if (!queued) {
					queued = true;
					enqueue(cal, context);
				}
			}
		};
		manager.setListener(new UninstallListener() {
			public void onPreUninstall(int totalCount, int remain) {
			}

			public void onResult(int totalCount, int remain, boolean success) {
				handled.incrementAndGet();
			}
		});
		AppInfo notes = new AppInfo();
		notes.setPkname("com.example.notes");
		manager.enqueue(notes, context);
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return handled.get() == 2;
			}
		}));
	}

	/**
	 * An app installed while the list is shown is added and sized; when its size is known the list
	 * is sorted again, and a row checked meanwhile must still be the app the user checked.
	 */
	@Test
	@Config(instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall") // a fresh size engine
	public void sizeScanResortKeepsCheckedRowsOnTheCheckedApps() throws Exception {
		installSized("com.example.notes", 2000, 300);
		installSized("com.example.cal", 1000, 200);
		ManageBaseActivity a = open(2);
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2
						&& ((AppInfo) list.getAdapter().getItem(1)).getSizeInt() == 200;
			}
		}));
		Application app = RuntimeEnvironment.getApplication();
		Start.phone(app);
		installSized("com.example.maps", 500, 100);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
		// One task at a time until the app is in the list; its size reply, posted to the main
		// thread, waits.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		final AppUninstallAdapter adapter = (AppUninstallAdapter) list.getAdapter();
		assertEquals(3, adapter.getCount());
		String checked = ((AppInfo) adapter.getItem(1)).getPkname();
		adapter.addChecked(1);
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return "com.example.maps".equals(((AppInfo) adapter.getItem(2)).getPkname());
			}
		}));
		for (Integer position : adapter.getCheckedList()) {
			assertEquals(checked, ((AppInfo) adapter.getItem(position)).getPkname());
		}
	}

	/** An app whose APK file has the given length and whose package stats give the given code size. */
	static void installSized(String pkg, int apkLength, long codeSize) throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[apkLength]);
		out.close();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = codeSize;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}

	/** A minimal APK (package com.example.game, version 2.1), as aapt builds it from a manifest. */
	static final String GAME_APK = "UEsDBBQAAgAIAAAAIQCpMJndxwEAAGQEAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSvU4bURCFz/XaxoQfm58iIUSiShGBDYgC" +
			"IipSpEuDREHnYAgW2Kxsgyh5BB7CNaKk4Bl4AmoegZLw3eEuXhYihV2f3XvPzJx7ZryRSmrkJadZ9XPStAbXYWo9A1bANjgHF+Aa" +
			"3ICvTvoG1kEM+uAK3II7cA8ewCT682BEJ9pVR101daS2fvBswLyO/FJdLYtMaAempZjIIcwmFQfaepEtffqPrOS09rP2GO8m+7c1" +
			"CyjV9RvWz2OIdZu8DtEmbzrXvnrcsb6rxt3Fwz7ZLTK7qmbyq8FhDT7mtBqRXfJqr3Rlp8XwO+TV9ce8foTxfnraI7OD0oaOrdvG" +
			"P/p8T81g3iXz34bfM389uErwXoU5tczYplzFW1IXaZn9Eqsiz0XWT5ByRNZM+Rg9r7kA/MT9/+6n4dWanOGdJtPP6+ez9pkraY73" +
			"55xzs6BTcK4LRlk7+V+FXv1J0l+uok2QPfxlivfXqPy3Pm1xhTyFeIlWhwLHZ6txc61oPNFL5X0JXATKIa8c4sP2bT1xY4H7YHM0" +
			"zmo9N5Kp9X5XrfeB34ng16X85lM+vLco9J+tS/QKKX7yDT0fnwo+plJ62bqEL2bm6TJ8Mv9HUEsBAhcDFAACAAgAAAAhAKkwmd3H" +
			"AQAAZAQAABMAAAAAAAAAAAAgALaBAAAAAEFuZHJvaWRNYW5pZmVzdC54bWxQSwUGAAAAAAEAAQBBAAAA+AEAAAAA";

	@Test
	public void apkScanFindsApkFilesInstallsOneAndDeletesTheSelected() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		final File apk = new File(dir, "old.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] {1, 2, 3});
		out.close();
		File game = new File(dir, "game.apk");
		out = new FileOutputStream(game);
		out.write(Base64.decode(GAME_APK, Base64.DEFAULT));
		out.close();
		AutoInstallConfirmActivity.setIsShowing(false);
		ManageBaseActivity a = open(5);
		final ExpandableListView groups = (ExpandableListView) a.findViewById(IdRes.apk_group_list);
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return childCount(groups) == 2;
			}
		}));
		// The unreadable file counts as installed (preselected); the game is offered for install.
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("com.example.game", ((DetailBean2) adapter.getChild(1, 0)).getPackageName());
		adapter.getChildView(1, 0, true, null, groups).findViewById(IdRes.open_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The install goes the way of DownloadTaskListTest: the auto-install offer, then the installer.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AutoInstallConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(game.getAbsolutePath(), next.getStringExtra("downPath"));
		Robolectric.buildActivity(AutoInstallConfirmActivity.class, next).setup();
		ShadowDialog.getLatestDialog().findViewById(IdRes.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		a.findViewById(IdRes.clean_button).performClick();
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return !apk.exists();
			}
		}));
		assertTrue(game.exists());
	}

	static int childCount(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			n += adapter.getChildrenCount(g);
		}
		return n;
	}

	@Test
	public void powerSaveListsAppsToCloseAndSavesTheSelection() throws Exception {
		install("com.example.notes", false);
		ManageBaseActivity a = open(7);
		final ExpandableListView groups = (ExpandableListView) a.findViewById(IdRes.expandableList);
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return childCount(groups) == 1;
			}
		}));
		assertEquals("com.example.notes", ((PowerSaveItem) groups.getExpandableListAdapter().getChild(0, 0)).getName());
		// Leaving the page stores the selection (all suggested apps on a first run).
		last.pause().stop();
		assertTrue(PowerSaveDataHelper.getInstance().getSelectedCleanTimes().containsKey("com.example.notes"));
	}

	/** The manage tab's grid: a tool's label names the page or the dialog that its tap opens. */
	@Test
	public void gridLabelsNameWhatTheirItemsOpen() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.setMainTabCurrentTab(MainTabActivity.INDEX_MANAGER);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(IdRes.function_grid);
		Application app = RuntimeEnvironment.getApplication();
		grid.performItemClick(null, 4, 4);
		Intent opened = shadowOf(app).getNextStartedActivity();
		while (!ManageBaseActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(app).getNextStartedActivity();
		}
		ManageBaseActivity downloads = Robolectric.buildActivity(ManageBaseActivity.class, opened).setup().get();
		assertEquals(label(grid, 4), ((CustomTitileLayoutNew) downloads.findViewById(IdRes.title_layout)).getTitle());
		grid.performItemClick(null, 6, 6);
		assertEquals(label(grid, 6), ((TextView) ShadowDialog.getLatestDialog().findViewById(IdRes.titleText)).getText().toString());
	}

	/** The manage tab's storage entry opens the storage report, as the grid's storage tool does. */
	@Test
	public void storageEntryOpensTheStorageReport() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.setMainTabCurrentTab(MainTabActivity.INDEX_MANAGER);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(IdRes.function_grid);
		grid.performItemClick(null, 7, 7);
		Object tool = reportOpened().get("source");
		main.findViewById(IdRes.storage_layout).performClick();
		assertEquals(tool, reportOpened().get("source"));
	}

	private static HashMap<?, ?> reportOpened() {
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = shadowOf(app).getNextStartedActivity();
		while (!ManageBaseActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(app).getNextStartedActivity();
		}
		return (HashMap<?, ?>) opened.getSerializableExtra("SerializableParam");
	}

	private static String label(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(IdRes.item_text)).getText().toString();
	}

	@Test
	public void speedupListsBackgroundAppsAndFreesThem() throws Exception {
		install("com.example.cached", false);
		// The memory figures of the phone (the start's), which the scan reads.
		Start.phone(RuntimeEnvironment.getApplication());
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.example.cached", 2,
				new String[] {"com.example.cached"});
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(p));

		ManageBaseActivity a = open(6);
		final ExpandableListView groups = (ExpandableListView) a.findViewById(IdRes.process_list);
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return childCount(groups) == 1;
			}
		}));
		a.findViewById(IdRes.action_button).performClick();
		final ActivityManager manager = am;
		assertTrue(waitFor(new Check() {
			public boolean done() {
				return "com.example.cached".equals(shadowOf(manager).getBackgroundPackage());
			}
		}));
	}

	/** An open uninstall row that the list recycles for another app shows that app closed. */
	@Test
	public void openUninstallRowRecycledForAnotherAppHidesItsUninstallButton() {
		AppUninstallItem row = new AppUninstallItem(RuntimeEnvironment.getApplication());
		AppInfo notes = new AppInfo();
		notes.setName("Notes");
		AppInfo cal = new AppInfo();
		cal.setName("Calendar");
		row.bind(notes, 0, false, null, null, null);
		row.performClick();
		View uninstall = row.getChildAt(3);
		assertEquals(View.VISIBLE, uninstall.getVisibility());
		row.bind(cal, 9, false, null, null, null);
		assertEquals(View.GONE, uninstall.getVisibility());
	}
}
