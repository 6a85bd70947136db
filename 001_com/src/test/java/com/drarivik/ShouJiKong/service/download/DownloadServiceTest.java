package com.drarivik.ShouJiKong.service.download;

import static com.drarivik.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.service.DaemonManagerStub;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * The download service in the daemon process, reached through AppDaemonService's binder as the UI
 * process reaches it: an APK from the market stand-in is queued, paused, resumed, downloaded with
 * progress and recorded in the daemon's table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonProcessApp.class)
public class DownloadServiceTest {
	private MarketServer server;

	@Before
	public void setUp() throws Exception {
		server = MarketServer.start(0);
		System.setProperty("sjk.market.host", server.getHost());
		// The device has mounted storage with room for downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("sjk.market.host");
	}

	@Test
	public void downloadsPausesResumesAndRecordsAnApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("download_status", 0));
			}
		}, new IntentFilter("download.app.DOWNLOAD_APP"));
		shadowOf(Looper.getMainLooper()).idle();

		Catalogue.App big = new Catalogue.App(60000, "Big App", "com.example.big", 100, 1, 11, "Tools", 7, 1,
				"2026-12-01 00:00:00");
		server.getCatalogue().add(big);
		AppInfo info = appInfo(server, big);

		assertTrue(!DaemonApplication.isUIProcess());
		IDownloadService service = DaemonManagerStub.asInterface(
				Robolectric.setupService(AppDaemonService.class).onBind(new Intent())).getDownloadService();
		service.setCallback(new DownloadCallbackStub() {
			@Override
			public void updateAppProgress(int appid, int downloadstate, int percent) {
				progress.add(percent);
			}

			@Override
			public void reloadDownloadingApps() {
			}

			@Override
			public void notifyTaskCount(int count) {
			}

			@Override
			public void onAppInfoReceived(CListAppBean appInfo) {
			}
		});
		service.addApp(new CListAppBean(info));
		service.removeApp(new CListAppBean(info));
		assertTrue(await(() -> states.contains(1)));
		service.addApp(new CListAppBean(info));

		downloaded(big.id);
		assertTrue(progress.contains(100));
		assertEquals(Integer.valueOf(-1), states.get(0));
	}

	/** The market's app data of a catalogue app, as its list pages hand it to the download. */
	public static AppInfo appInfo(MarketServer server, Catalogue.App app) {
		AppInfo info = new AppInfo();
		info.setId(app.id);
		info.setName(app.name);
		info.setPkname(app.pkname);
		info.setVersioncode(app.versionCode);
		info.setVersion(app.version);
		info.setSize(app.apk().length);
		info.setDownloadUrl(server.getHost() + "apk/" + app.id + ".apk");
		return info;
	}

	/** The app's row in the daemon's download table once it reaches 100 % (fails after 10 s). */
	public static DownloadInfo downloaded(int appId) throws Exception {
		final DownloadInfo[] row = new DownloadInfo[1];
		assertTrue(await(() -> {
			row[0] = (DownloadInfo) DbInvokeManager.getInstance().runSql(
					"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(appId), SQLType.QUERY,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			return row[0] != null && row[0].getProgress() == 100;
		}));
		return row[0];
	}
}
