package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ResourceIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailPageTest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.WebViewService;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide.FirstStartupGuide;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide.StartupActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.webview.JsBridge;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.download.DownloadServiceTest;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.selfupgrade.util.FormatUtils;
import com.drarivik.ShouJiKongService.upgrade.HttpConfig;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;
import com.drarivik.transfer.transfer.qrcode.QrcodeScanActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import server.market.Catalogue;
import server.market.MarketServer;
import server.upgrade.UpgradeServer;

/**
 * The market from its launcher: the first run shows the guide, leaving it opens the main tabs (and
 * later starts go straight there); the recommend tab's store page downloads through its bridge; the
 * top tab and the must-have list fill from the market stand-in, and the main tabs open the list; a
 * market link opens its app's page, which downloads it; the menu starts the modules.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		// Two apps of the market's least downloaded: the first is installed (in its version), the other not.
		server.getCatalogue().add(new Catalogue.App(611, "Kite Weather", "org.kites.weather", 300, 1, 11, "Tools", 7,
				300, "2026-03-01 10:00:00"));
		server.getCatalogue().add(new Catalogue.App(612, "Tide Clock", "org.tides.clock", 120, 1, 11, "Tools", 7, 200,
				"2026-03-02 10:00:00"));
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
		server.stop();
	}

	private static String next(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void launcherShowsTheGuideOnceThenTheMainTabs() {
		Activity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(FirstStartupGuide.class.getName(), next(start));

		FirstStartupGuide guide = Robolectric.buildActivity(FirstStartupGuide.class).setup().get();
		guide.findViewById(ResourceIds.btn_guide_skip).performClick();
		assertEquals(MainTabActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());

		start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), next(start));
	}

	@Test
	public void guideTimesOutToTheMainTabsButHomeLeavesItUnseen() {
		// Home closes the guide without the main tabs, and the next start shows it again.
		FirstStartupGuide guide = Robolectric.buildActivity(FirstStartupGuide.class).setup().get();
		guide.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertTrue(guide.isFinishing());
		assertEquals(null, next(guide));
		Activity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(FirstStartupGuide.class.getName(), next(start));

		// Left alone, the 10 s countdown ends in the main tabs.
		guide = Robolectric.buildActivity(FirstStartupGuide.class).setup().get();
		ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
		assertEquals(MainTabActivity.class.getName(), next(guide));
	}

	/** Home still closes the guide after it was covered and came back. */
	@Test
	public void guideBackFromStopStillSeesHome() {
		ActivityController<FirstStartupGuide> guide = Robolectric.buildActivity(FirstStartupGuide.class).setup();
		guide.pause().stop().restart().resume();
		guide.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertTrue(guide.get().isFinishing());
		assertEquals(null, next(guide.get()));
	}

	/** A guide recreated (turned) during its countdown opens the main tabs once, not once per instance. */
	@Test
	public void recreatedGuideOpensTheMainTabsOnce() {
		ActivityController<FirstStartupGuide> guide = Robolectric.buildActivity(FirstStartupGuide.class).setup();
		guide.recreate();
		ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
		assertEquals(MainTabActivity.class.getName(), next(guide.get()));
		assertEquals(null, next(guide.get()));
	}

	@Test
	public void topTabFillsFromTheMarket() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(IdRes.recommend_container).getVisibility());
		main.findViewById(IdRes.tab_game).performClick();
		assertEquals(View.GONE, main.findViewById(IdRes.recommend_container).getVisibility());
		List<String> names = shownApps(main.findViewById(IdRes.topten_container), 1);
		// The stand-in's most downloaded apps, in its order.
		assertEquals(Arrays.asList("Block Puzzle", "Quick Notes", "City Map"), names.subList(0, 3));
		main.finish();
	}

	/**
	 * The must-have list shows the most downloaded apps, each row's button telling whether its app
	 * is installed; tapping a row opens the app's detail page.
	 */
	@Test
	public void mustHaveListShowsTheMostDownloadedApps() throws Exception {
		PackageInfo kite = new PackageInfo();
		kite.packageName = "org.kites.weather";
		kite.versionCode = 300;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kite);
		// Opened as the need-list tip opens it from the main tabs (page 16, no parameters).
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		UiInstance.getInstance().startActivity(16, 1, null, null, main);
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		NeedListActivity needs = Robolectric.buildActivity(NeedListActivity.class, open).setup().get();
		List<String> names = shownApps(needs.getWindow().getDecorView(), 1);
		assertEquals(Arrays.asList("Block Puzzle", "Quick Notes", "City Map"), names.subList(0, 3));
		assertEquals(server.getCatalogue().select(0, 0, 0, Catalogue.BY_RANK).size(), names.size());

		List<ListView> lists = new ArrayList<ListView>();
		find(needs.getWindow().getDecorView(), ListView.class, lists);
		ListView list = lists.get(0);
		int kiteRow = names.indexOf("Kite Weather") + list.getHeaderViewsCount();
		int tideRow = names.indexOf("Tide Clock") + list.getHeaderViewsCount();
		assertEquals("Installed", buttonText(list, kiteRow));
		assertEquals("Install", buttonText(list, tideRow));
		list.performItemClick(list.getAdapter().getView(tideRow, null, list), tideRow, list.getItemIdAtPosition(tideRow));
		Intent detail = Shadows.shadowOf(needs).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(612, ((AppDetailData) detail.getSerializableExtra("SerializableParam")).getAppId());
		main.finish();
	}

	private static String buttonText(ListView list, int row) {
		return ((Button) list.getAdapter().getView(row, null, list).findViewById(IdRes.app_button)).getText().toString();
	}

	/**
	 * A market link naming a package ("market://details?id=...") opens that app's detail page, which
	 * offers the app (not downloaded) for download and has the daemon download it.
	 */
	@Test
	@Config(application = DaemonProcessApp.class)
	public void marketLinkOpensTheAppsDetailPage() throws Exception {
		Application app = AppDetailPageTest.startDaemon();
		try {
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.tides.clock"));
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
			DialogHelper.dismissGroup("DialogGroupDefault", 0);
			Intent page = null;
			for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				ShadowLooper.idleMainLooper();
				Intent next = Shadows.shadowOf(main).getNextStartedActivity();
				if (next != null && AppDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
					page = next;
				}
			}
			assertEquals("Tide Clock", ((AppDetailData) page.getSerializableExtra("SerializableParam")).getAppBean().getName());
			AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, page).setup().get();
			assertTrue(text(detail.getWindow().getDecorView(), IdRes.install_str1).startsWith(detail.getString(StringRes.free_download)));
			detail.findViewById(IdRes.install_view).performClick();
			assertEquals(server.getCatalogue().byId(612).apk().length, DownloadServiceTest.downloaded(612).getFileSize());
			main.finish();
		} finally {
			AppDetailPageTest.stopDaemon(app);
		}
	}

	/**
	 * On Wi-Fi, in a session after the app has been in the background (the flag off), the main tabs
	 * run the must-have list's first-run check, which opens the list (page 16).
	 */
	@Test
	public void mainTabsOpenTheMustHaveList() throws Exception {
		boolean reporting = KInfocHelper.isEnabled();
		KInfocHelper.setEnabled(false);
		try {
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
					.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
			List<String> started = new ArrayList<String>();
			for (String next = next(main); next != null; next = next(main)) {
				started.add(next);
			}
			assertTrue(started.toString(), started.contains(NeedListActivity.class.getName()));
			main.finish();
		} finally {
			KInfocHelper.setEnabled(reporting);
		}
	}

	/**
	 * Statistics go on across a trip to the background: stopping the main tabs sends the use time,
	 * and the reports of the return (its first-run record) are kept too. Its own sandbox: UiInstance
	 * keeps an earlier test's main tabs, finished but never paused, so the app never looks idle.
	 */
	@Test
	@Config(instrumentedPackages = "com.drarivik.stat")
	public void reportsGoOnAfterTheBackground() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		ShadowLooper.idleMainLooper();
		Field path = KInfocReporter.class.getDeclaredField("filePath");
		path.setAccessible(true);
		File records = new File((String) path.get(KInfocReporter.getInstance(main.get())), "kinfoc");
		File firstRun = new File(records, "mobile_m_firstrun.dat");
		long before = firstRun.length();
		main.pause().stop();
		assertTrue(new File(records, "mobile_m_usetime.dat").exists());
		main.restart().resume();
		assertTrue(firstRun.length() > before);
		main.pause().stop().destroy();
	}

	/**
	 * The main menu's module items construct the entries the manifest names: the transfer module
	 * opens its home and its QR scan page, self-upgrade starts its check (the checking dialog), whose
	 * dialog then names the newer version the upgrade server holds, its date and its size.
	 */
	@Test
	public void menuOpensTheTransferModuleAndStartsSelfUpgrade() throws Exception {
		UpgradeServer upgrades = new UpgradeServer(0).add(99, "9.9", new byte[40960]).start();
		String checkUrl = HttpConfig.mAppUpdUrl;
		HttpConfig.mAppUpdUrl = upgrades.baseUrl() + "/app/api/autoUpdate.json?";
		try {
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			while (next(main) != null) {
			}
			main.onClickTransferItem();
			assertEquals(MediaChooseActivity.class.getName(), next(main));
			main.onClickQrcodeScanItem();
			assertEquals(QrcodeScanActivity.class.getName(), next(main));
			main.onClickSelfUpgradeItem();
			ShadowLooper.idleMainLooper();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_loading_image) != null);
			for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_title) == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			View update = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertTrue(text(update, R.id.upgrade_title).contains("9.9"));
			assertTrue(text(update, R.id.upgrade_publish_time).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
			assertTrue(text(update, R.id.upgrade_file_size).contains(FormatUtils.formatFileSize(40960)));
			main.finish();
		} finally {
			HttpConfig.mAppUpdUrl = checkUrl;
			upgrades.stop();
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The recommend tab is the store's web page, loaded with its "jsInterface" bridge bound to
	 * WebViewService. Robolectric runs no page script, so the test makes the page's calls with the
	 * stand-in's app data: the daemon downloads the APK and the page's registered callback hears it.
	 * Its own sandbox: UiInstance keeps an earlier test's download receiver.
	 */
	@Test
	@Config(application = DaemonProcessApp.class, instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.ui.webview")
	public void recommendTabsStorePageDownloadsThroughItsBridge() throws Exception {
		Application app = AppDetailPageTest.startDaemon();
		IBinder web = Robolectric.buildService(WebViewService.class).create().get()
				.onBind(new Intent(app, WebViewService.class));
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebViewService.class), web);
		try {
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
			List<WebView> pages = new ArrayList<WebView>();
			find(main.findViewById(IdRes.recommend_container), WebView.class, pages);
			ShadowWebView page = Shadows.shadowOf(pages.get(0));
			assertTrue(page.getLastLoadedUrl().startsWith("http://app.acme.example/android/store/index.html"));

			URLConnection detail = new URL(server.getHost() + "app/106.json").openConnection();
			JSONObject app106 = new JSONObject(new Scanner(detail.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			String apps = new JSONObject().put("data", new JSONArray().put(app106.getJSONObject("data"))).toString();
			JsBridge bridge = (JsBridge) page.getJavascriptInterface("jsInterface");
			bridge.regCallback(apps, "onStatus");
			bridge.startDownloadTask(apps, "onStatus");
			assertEquals(server.getCatalogue().byId(106).apk().length, DownloadServiceTest.downloaded(106).getFileSize());
			assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:onStatus("));
			main.finish();
		} finally {
			AppDetailPageTest.stopDaemon(app);
		}
	}

	/** Names of the apps in the shown list under root, once there are at least min (waits up to 15 s). */
	static List<String> shownApps(View root, int min) throws InterruptedException {
		List<String> names = new ArrayList<String>();
		for (long end = System.currentTimeMillis() + 15000; names.size() < min && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			names.clear();
			List<ListView> lists = new ArrayList<ListView>();
			find(root, ListView.class, lists);
			for (ListView list : lists) {
				for (int i = 0; list.isShown() && i < list.getCount(); i++) {
					Object item = list.getItemAtPosition(i);
					if (item instanceof AppInfo && ((AppInfo) item).getName() != null) {
						names.add(((AppInfo) item).getName());
					}
				}
			}
		}
		return names;
	}

	static <T extends View> void find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}
}
