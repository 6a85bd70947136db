package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallAdapter;
import com.drarivik.ShouJiKong.service.DaemonManagerStub;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.download.CListAppBean;
import com.drarivik.ShouJiKong.service.download.DownloadServiceTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * Installing and uninstalling on a rooted device: with root the app has su run "pm install" for
 * a finished download and "pm uninstall" for the apps picked in the uninstall list, instead of
 * handing them to the system's screens. The device's su is a script that records what it is
 * asked to run.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the root checker keeps what it found about su.
@Config(instrumentedPackages = "com.drarivik.root")
public class RootToolsTest {
	private static File su;
	private static File log;
	private static MarketServer server;

	@BeforeClass
	public static void rootedDevice() throws Exception {
		su = File.createTempFile("sjk-su", ".sh");
		log = new File(su.getPath() + ".log");
		FileOutputStream out = new FileOutputStream(su);
		out.write(("#!/bin/sh\necho \"$2\" >> '" + log.getPath() + "'\n").getBytes("UTF-8"));
		out.close();
		assertTrue(su.setExecutable(true));
		System.setProperty("sjk.root.su", su.getPath());
		server = MarketServer.start(0);
	}

	@AfterClass
	public static void cleanUp() {
		System.clearProperty("sjk.root.su");
		su.delete();
		log.delete();
		server.stop();
	}

	@Before
	public void setUp() {
		log.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
	}

	@Test
	public void silentUninstallRunsPmUninstallThroughSu() throws Exception {
		ManageToolsTest.install("com.example.notes", false);
		ManageBaseActivity a = ManageToolsTest.open(2);
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		assertTrue(ManageToolsTest.waitFor(new ManageToolsTest.Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		((AppUninstallAdapter) list.getAdapter()).addChecked(0);
		a.findViewById(IdRes.batch_uninstall_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Offered the silent uninstall (root) or the system's screens, the user takes the silent one.
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_negative_button).performClick();
		assertTrue(ManageToolsTest.waitFor(new ManageToolsTest.Check() {
			public boolean done() {
				return read().contains("pm uninstall 'com.example.notes'");
			}
		}));
		assertEquals("id", read().split("\n")[0]);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Run where downloads live (the daemon process), with root granted on an earlier run. */
	@Test
	@Config(application = DaemonProcessApp.class)
	public void finishedDownloadInstallsThroughSu() throws Exception {
		AppConfig.setGetRoot(true);
		Catalogue.App notes = server.getCatalogue().byId(101);
		AppInfo info = DownloadServiceTest.appInfo(server, notes);
		DaemonManagerStub.asInterface(Robolectric.setupService(AppDaemonService.class).onBind(new Intent()))
				.getDownloadService().addApp(new CListAppBean(info));
		assertTrue(ManageToolsTest.waitFor(new ManageToolsTest.Check() {
			public boolean done() {
				return read().contains("pm install -r '");
			}
		}));
		assertTrue(read().trim().endsWith(".apk'"));
		// Not handed to the package installer.
		for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	static String read() {
		try {
			return new String(Files.readAllBytes(log.toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
