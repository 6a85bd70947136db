package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import static com.drarivik.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.CloudCfgManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.EventHub;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.EventListener;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.common.kinfoc.KInfocReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.cloudcfg.CloudConfigServer;

/**
 * The manifest's receivers, each reached by broadcasting its action to the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestReceiversTest {
	private Application app;
	private CloudConfigServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new CloudConfigServer();
		server.start();
		System.setProperty("sjk.cloudcfg.host", server.getHost());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("sjk.cloudcfg.host");
	}

	@Test
	public void simpleCloudConfigAlarmStartsDaemonAndFetchesConfig() throws Exception {
		server.publish("cms/config/simple_cloud_cfg.json",
				"{\"memClean\":{\"open\":1,\"notifyBottom\":60,\"popcnt\":2},\"powerSave\":{\"lock\":[\"com.example.keep\"]}}");
		app.sendBroadcast(new Intent("sjk.ACTION_UPDATE_SIMPLE_CLOUD_CFG").setPackage(app.getPackageName()));
		final CloudCfgManager cfg = CloudCfgManager.getInstance(app);
		assertTrue(await(() -> cfg.getSimpleCloudCfg() != null));
		assertEquals(60, cfg.getSimpleCloudCfg().getMemClean().getNotifyBottom());
		assertEquals("com.example.keep", cfg.getPowerSaveCfg().getLockPowerSaveCfg().get(0).getPkgName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppDaemonService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void networkChangeFetchesNotifyConfig() throws Exception {
		server.publish("cms/config/notify_test.json", "{\"data\":{\"enable\":1,\"max_count\":3,\"time_interval\":7}}");
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").setPackage(app.getPackageName()));
		final SharedPreferences sp = app.getSharedPreferences("app_upgrade_preference", Context.MODE_PRIVATE);
		assertTrue(await(() -> sp.getInt("notify_update_max_count", 0) == 3));
		assertEquals(7, sp.getInt("notify_update_time_interval", 0));
		assertTrue(sp.getBoolean("isNotifyUpdateApp", false));
	}

	@Test
	public void notificationTapOpensTheNamedApp() throws Exception {
		app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("from", "openAppNotification")
				.putExtra("pkname", app.getPackageName()).putExtra("title", "t"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(app.getPackageName(), opened.getComponent().getPackageName());
	}

	@Test
	public void autoInstallReachesItsListener() throws Exception {
		final List<String> events = new ArrayList<String>();
		EventHub.getInstance().addListener(new EventListener() {
			@Override
			public void onEvent(String pkg) {
				events.add(pkg);
			}
		});
		app.sendBroadcast(new Intent("com.drarivik.action.apk.autoinstall").setPackage(app.getPackageName())
				.putExtra("packName", "com.example.a"));
		shadowOf(Looper.getMainLooper()).idle();
		EventHub.getInstance().completePending("com.example.a");
		assertEquals("[com.example.a]", events.toString());
	}

	/** Leaving an app with a listed upgrade records its pop time; the CPU alarm and active report are stored as reports. */
	@Test
	@Config(application = DaemonProcessApp.class) // the daemon process reads the upgrade list from the db component itself
	public void topAppCpuAndActiveReceiversReact() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.icon = 1;
		shadowOf(app.getPackageManager()).installPackage(game);
		shadowOf(app.getPackageManager()).addDrawableResolution(game.packageName, 1,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		AppInfo upgrade = new AppInfo();
		upgrade.setId(62000);
		upgrade.setName("Game");
		upgrade.setPkname("com.example.game");
		upgrade.setUpdateInfo("fixes");
		upgrade.setUpgradeListbean(true);
		DbInvokeManager.getInstance().runSql("AppDbAdapter.UPGRADE_OR_INSERT_APP", upgrade, SQLType.OTHER, "TABLE_NAME_MARKETAPPLIST");
		app.sendBroadcast(new Intent("com.drarivik.action.topapp.change").setPackage(app.getPackageName())
				.putExtra("packagename", "com.example.game"));
		app.sendBroadcast(new Intent(AbnormalCpuReceiver.ABNORMAL_CPU_ACTION).setPackage(app.getPackageName())
				.putExtra("package", "com.drarivik.ShouJiKongService").putExtra("cpuusage", 87));
		app.sendBroadcast(new Intent("intent.action.report.active").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("app_quit_upgrade_preference", Context.MODE_PRIVATE)
				.getLong("packNamecom.example.game", 0) > 0);
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(19));
		assertTrue(stored("mobile_m_thread_stack").contains("cpuusage=87&threads="));
		assertTrue(stored("mobile_m_secondary").contains("activetime="));
	}

	/** The records the app's KInfoc reporter stored for the table. */
	private String stored(String table) throws Exception {
		Field path = KInfocReporter.class.getDeclaredField("filePath");
		path.setAccessible(true);
		File file = new File((String) path.get(KInfocReporter.getInstance(app)), "kinfoc/" + table + ".dat");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}
}
