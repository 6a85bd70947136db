package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.AccessibilityService.AutoInstallConfirmActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailPageTest;
import com.drarivik.ShouJiKong.service.DaemonManagerStub;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.download.CListAppBean;
import com.drarivik.ShouJiKong.service.download.DownloadServiceTest;
import com.drarivik.ShouJiKong.service.download.IDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * The download task list (source 3), run where the download table lives (the daemon process, as
 * Robolectric has one process): an APK downloaded from the market stand-in is listed with its
 * progress, and its action button hands the file to the package installer (once installed, the row
 * is marked so and, with the setting on, the APK deleted); a running download's row
 * pauses, resumes and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonProcessApp.class)
public class DownloadTaskListTest {
	private MarketServer server;

	@Before
	public void setUp() throws Exception {
		server = MarketServer.start(0);
		System.setProperty("sjk.market.host", server.getHost());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		// A static of the app that outlives a test whose offer activity was never created.
		AutoInstallConfirmActivity.setIsShowing(false);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("sjk.market.host");
	}

	/** The device's package installer, which takes APK files. */
	static void installerPresent() throws Exception {
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("application/vnd.android.package-archive");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(installer);
		pm.addIntentFilterForActivity(installer, filter);
	}

	@Test
	public void listShowsDownloadedAppAndInstallsIt() throws Exception {
		Catalogue.App notes = new Catalogue.App(61000, "Notes", "com.example.notes", 3, 1, 11, "Tools", 7, 1,
				"2026-12-01 00:00:00");
		server.getCatalogue().add(notes);
		AppInfo info = DownloadServiceTest.appInfo(server, notes);
		IDownloadService service = DaemonManagerStub.asInterface(
				Robolectric.setupService(AppDaemonService.class).onBind(new Intent())).getDownloadService();
		service.addApp(new CListAppBean(info));
		final int id = notes.id;
		assertTrue(ManageToolsTest.waitFor(new ManageToolsTest.Check() {
			public boolean done() {
				DownloadInfo row = (DownloadInfo) DbInvokeManager.getInstance().runSql(
						"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(id), SQLType.QUERY,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				return row != null && row.getProgress() == 100;
			}
		}));

		ManageBaseActivity a = ManageToolsTest.open(3);
		ManageToolsTest.page(a);
		ListView list = (ListView) a.findViewById(IdRes.HotRecommendItemlistview);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Rows of earlier tests may share the daemon's table (its database stays open in the JVM).
		int at = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((AppInfo) adapter.getItem(i)).getId() == id) {
				at = i;
			}
		}
		assertTrue(at >= 0);
		AppInfo row = (AppInfo) adapter.getItem(at);
		assertEquals("Notes", row.getName());
		assertEquals(100, row.getTempprogressdata());
		View item = adapter.getView(at, null, list);
		assertEquals("Notes", ((TextView) item.findViewById(IdRes.app_name)).getText().toString());
		item.findViewById(IdRes.action_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Before the first install the app offers the accessibility auto-install; "install" goes on
		// to the package installer.
		Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AutoInstallConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		Robolectric.buildActivity(AutoInstallConfirmActivity.class, confirm).setup();
		installerPresent();
		ShadowDialog.getLatestDialog().findViewById(IdRes.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue(install != null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(".apk"));

		// Once the system has installed it, the market marks its row installed and, with the
		// setting "delete APK after install" on, deletes the APK.
		AppConfig.setDeleteApkAfterSetup(true);
		final File apk = new File(install.getData().getPath());
		assertTrue(apk.exists());
		ManageToolsTest.install("com.example.notes", false);
		assertTrue(ManageToolsTest.waitFor(() -> state(id) == 3 && !apk.exists()));
	}

	/** A download's row while it runs (a slow network): its buttons pause, resume and delete it. */
	@Test
	public void runningDownloadsRowPausesResumesAndDeletesIt() throws Exception {
		server.setRate(100000);
		Catalogue.App maps = new Catalogue.App(62000, "Maps", "com.example.maps", 4, 1, 11, "Tools", 7, 1,
				"2026-12-01 00:00:00");
		server.getCatalogue().add(maps);
		AppInfo info = DownloadServiceTest.appInfo(server, maps);
		Application app = AppDetailPageTest.startDaemon();
		try {
			shadowOf(Looper.getMainLooper()).idle();
			DownloadManager.getInstance().startAppDownloadWithPopup(info, null, null, null);
			assertTrue(ManageToolsTest.waitFor(() -> state(maps.id) == 0));
			ManageBaseActivity a = ManageToolsTest.open(3);
			ManageToolsTest.page(a);
			ListView list = (ListView) a.findViewById(IdRes.HotRecommendItemlistview);
			ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			assertEquals("Maps", ((AppInfo) adapter.getItem(0)).getName());
			View row = adapter.getView(0, null, list);
			assertEquals(a.getString(StringRes.action_pause), ((Button) row.findViewById(IdRes.action_button)).getText().toString());

			row.findViewById(IdRes.action_button).performClick();
			assertTrue(ManageToolsTest.waitFor(() -> state(maps.id) == 1 && ((AppInfo) adapter.getItem(0)).getDownLoadType() == 1));
			row = adapter.getView(0, null, list);
			assertEquals(a.getString(StringRes.action_resume), ((Button) row.findViewById(IdRes.action_button)).getText().toString());
			row.findViewById(IdRes.action_button).performClick();
			assertTrue(ManageToolsTest.waitFor(() -> state(maps.id) == 0));

			adapter.getView(0, null, list).findViewById(IdRes.detail_layout).performClick();
			assertTrue(ManageToolsTest.waitFor(() -> state(maps.id) == -9
					&& (adapter.getCount() == 0 || ((AppInfo) adapter.getItem(0)).getId() != maps.id)));
		} finally {
			AppDetailPageTest.stopDaemon(app);
		}
	}

	/** The state of the app's row in the download table, -9 when it has none. */
	private static int state(int id) {
		DownloadInfo row = (DownloadInfo) DbInvokeManager.getInstance().runSql(
				"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(id), SQLType.QUERY,
				"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		return row == null ? -9 : row.getDownloadstate();
	}
}
