package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import static com.drarivik.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.daemon.MarketStartup;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.download.DownloadServiceTest;
import com.drarivik.stat.PathTracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.market.MarketServer;

/**
 * The app detail page, opened through UiInstance (page 1) the way list items open it, loads the app
 * from the market stand-in and shows it with its related apps; its share button hands it to WeChat,
 * and its download button has the daemon download the APK.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailPageTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
		server.stop();
	}

	private static AppDetailActivity open(int appId, String name) throws Exception {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AppDetailData data = new AppDetailData();
		data.setAppId(appId);
		// Not downloaded yet, with its catalog, as list items pass it.
		data.setDownloadType(-2);
		data.setCatalog(server.getCatalogue().byId(appId).catalog);
		UiInstance.getInstance().startActivity(1, 1, data, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());

		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		TextView shown = (TextView) detail.findViewById(IdRes.app_name);
		for (int i = 0; i < 100 && !name.contentEquals(shown.getText()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(name, shown.getText().toString());
		return detail;
	}

	@Test
	public void detailShowsTheAppFromTheMarket() throws Exception {
		AppDetailActivity detail = open(104, "City Map");
		// Its related apps: the market's apps topic, the app itself left out.
		GridView related = (GridView) detail.findViewById(IdRes.rcmd_app_grid);
		assertTrue(await(() -> related.getCount() > 0));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < related.getCount(); i++) {
			names.add(((AppInfo) related.getItemAtPosition(i)).getName());
		}
		assertEquals(Arrays.asList("Quick Notes", "Weather Now", "Photo Frame", "Music Box", "File Keeper", "Reader"), names);
	}

	/**
	 * A related-app cell that the grid reuses for another app downloads the app it now shows, not
	 * the one it was built for.
	 */
	@Test
	public void reusedRelatedAppCellActsOnTheAppItShows() throws Exception {
		AppDetailActivity detail = open(104, "City Map");
		GridView related = (GridView) detail.findViewById(IdRes.rcmd_app_grid);
		assertTrue(await(() -> related.getCount() > 1));
		View cell = related.getAdapter().getView(0, null, related);
		cell = related.getAdapter().getView(1, cell, related);
		View button = ((AppdetailRecmdAppView) cell).getDownloadButton();
		assertEquals(related.getItemAtPosition(1), button.getTag(R.id.tag_item));
	}

	/**
	 * With WeChat installed, the title's share button and the dialog's WeChat choice hand the
	 * app's share page to WeChat (through the WeChat SDK stand-in).
	 */
	@Test
	public void shareToWeChatHandsTheAppsPageToWeChat() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		AppDetailActivity detail = open(104, "City Map");
		ViewGroup title = (ViewGroup) detail.findViewById(IdRes.detail_title);
		for (int i = 0; i < title.getChildCount(); i++) {
			View child = title.getChildAt(i);
			if (child instanceof Button && detail.getString(StringRes.title_share).contentEquals(((Button) child).getText())) {
				child.performClick();
			}
		}
		ShadowDialog.getLatestDialog().findViewById(IdRes.optionItem2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("appid=104"));
	}

	/**
	 * The UI start binds AppDaemonService and hands its download service to the download manager;
	 * the page's download button then has it download the stand-in's APK to the end. Robolectric
	 * has one process, so the app runs as the daemon process (see DownloadServiceTest).
	 */
	@Test
	@Config(application = DaemonProcessApp.class)
	public void downloadButtonHasTheDaemonDownloadTheApk() throws Exception {
		Application app = startDaemon();
		try {
			AppDetailActivity detail = open(106, "Music Box");
			// On a slow network, so that the page can take the running download's progress as
			// its rows and pages do.
			server.setRate(20000);
			detail.findViewById(IdRes.install_view).performClick();
			assertTrue(await(() -> DownloadManager.getInstance().findDownloadingApp(106) != null));
			final List<Boolean> onMainThread = new CopyOnWriteArrayList<Boolean>();
			DownloadManager.getInstance().findDownloadingApp(106).setDownloadTask(
					(id, state, progress) -> onMainThread.add(Looper.myLooper() == Looper.getMainLooper()));
			final byte[] apk = server.getCatalogue().byId(106).apk();
			assertEquals(apk.length, DownloadServiceTest.downloaded(106).getFileSize());
			assertTrue(await(() -> {
				DownloadInfo row = DownloadServiceTest.downloaded(106);
				String path = CConstant.getApkPath(row, CConstant.EnumSuffixType.GET_APK_SUFFIX);
				return row.getDownloadstate() == 2 && new File(path).length() == apk.length;
			}));
			// The progress reaches the page's listener on the UI thread only (off it, the page's
			// views threw on the download's thread before the last bytes were written).
			assertTrue(onMainThread.size() > 0 && !onMainThread.contains(false));
		} finally {
			server.setRate(0);
			stopDaemon(app);
		}
	}

	/** On Wi-Fi with storage, binds AppDaemonService and starts the market as the UI start does. */
	public static Application startDaemon() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		Application app = RuntimeEnvironment.getApplication();
		// On Wi-Fi (on mobile data the page asks first).
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent bind = new Intent(app, AppDaemonService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, AppDaemonService.class),
				Robolectric.setupService(AppDaemonService.class).onBind(bind));
		MarketStartup.start(app);
		return app;
	}

	/** Disconnects the download manager (a singleton of the app) for the tests that follow. */
	public static void stopDaemon(Application app) {
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(true);
		for (ServiceConnection c : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
			app.unbindService(c);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
