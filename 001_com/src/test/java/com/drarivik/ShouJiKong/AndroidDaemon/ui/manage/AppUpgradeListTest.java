package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.daemon.MarketStartup;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.StatusItem;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.base.stats.AppStats;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import server.market.MarketServer;

/**
 * The upgrade list (source 1): the background check (the update alarm) has the upgrade component
 * compare the installed apps with the market stand-in; an app with a newer market version is
 * listed, one the market has in the installed version is not; an ignored app leaves the list, and
 * "Upgrade all" downloads the others.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the upgrade manager is a singleton holding its component and the app's context.
@Config(application = DaemonProcessApp.class,
		instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade")
public class AppUpgradeListTest {
	private static MarketServer server;

	/** Before the app starts, which points the market API at the stand-in. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		System.setProperty("sjk.market.host", server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("sjk.market.host");
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		// On Wi-Fi, where the market downloads without asking.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void install(String pkg, long versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.setLongVersionCode(versionCode);
		info.versionName = "v" + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
		info.applicationInfo.icon = 1;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// An adaptive icon, as apps for current devices have.
		pm.addDrawableResolution(pkg, 1, new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
	}

	@Test
	public void listsAppsWithNewerMarketVersionIgnoresOneAndUpgradesAll() throws Exception {
		// The catalogue has the weather app in 1207, the photo app in 410 and the notes app in 305.
		install("com.example.weather", 1100);
		install("com.example.photo", 400);
		install("com.example.notes", 305);
		// The UI side's binding to the daemon, through which downloads are handed on.
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, AppDaemonService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, AppDaemonService.class),
				Robolectric.setupService(AppDaemonService.class).onBind(bind));
		MarketStartup.start(app);
		ManageBaseActivity a = ManageToolsTest.open(1);
		ManageToolsTest.page(a);
		final ListView list = (ListView) a.findViewById(IdRes.upgrade_list_view);

		app.sendBroadcast(new Intent(app, AlarmUpdateReceiver.class).setAction("android.net.jinshan.appupdate.alarm"));
		assertTrue(ManageToolsTest.waitFor(new ManageToolsTest.Check() {
			public boolean done() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0;
			}
		}));
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		int weather = ((AppInfo) adapter.getItem(0)).getPkname().equals("com.example.weather") ? 0 : 1;
		AppInfo row = (AppInfo) adapter.getItem(weather);
		assertEquals("com.example.weather", row.getPkname());
		assertEquals(1100, row.getVersioncode());
		assertEquals(1207, row.getNewversioncode());
		assertEquals("com.example.photo", ((AppInfo) adapter.getItem(1 - weather)).getPkname());
		View weatherRow = adapter.getView(weather, null, list);
		assertEquals(app.getString(StringRes.upgrade), ((Button) weatherRow.findViewById(IdRes.download_button)).getText().toString());

		// The background check tells the user of the upgrades it found.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// Leaving the app reminds of its upgrade, with the app's icon.
		app.sendBroadcast(new Intent("com.drarivik.action.topapp.change").setPackage(app.getPackageName())
				.putExtra("packagename", "com.example.weather"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format(app.getString(StringRes.upgrade_notify_title), "Weather Now"),
				shadowOf(nm).getNotification(19).tickerText.toString());

		// The change log area unfolds the row's ignore button; the ignored app goes below the
		// ignored-updates title, and "Upgrade all" downloads the other one only.
		weatherRow.findViewById(IdRes.change_log_area).performClick();
		weatherRow.findViewById(IdRes.ignore_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.photo", ((AppInfo) adapter.getItem(0)).getPkname());
		assertTrue(adapter.getItem(1) instanceof StatusItem);
		a.findViewById(IdRes.upgrade_all_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ManageToolsTest.waitFor(new ManageToolsTest.Check() {
			public boolean done() {
				DownloadInfo d = (DownloadInfo) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
						Integer.valueOf(103), SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				return d != null && d.getProgress() == 100;
			}
		}));
		assertEquals(null, DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
				Integer.valueOf(row.getId()), SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST"));
	}

	@Test
	public void upgradeNoticesKeepTheirDailyCapAfterTheFirstDay() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last upgrade notice was shown two days ago, its day's cap reached.
		AppStats.getInstance().setLastNotifyTime(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
		AppStats.getInstance().setNotifyCount(2);
		try {
			// Three checks today, each notice dismissed before the next: two a day are shown.
			int shown = 0;
			for (int i = 0; i < 3; i++) {
				nm.cancelAll();
				NotificationUtil.showUpgradeNotification("Upgrades", "3 apps can be upgraded", 3);
				shown += shadowOf(nm).size();
			}
			assertEquals(2, shown);
		} finally {
			AppStats.getInstance().setLastNotifyTime(0);
			AppStats.getInstance().setNotifyCount(0);
			nm.cancelAll();
		}
	}
}
