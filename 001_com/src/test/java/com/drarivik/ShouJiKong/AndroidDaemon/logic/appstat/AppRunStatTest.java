package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AppTime.report.AppStatHelper;
import com.drarivik.ShouJiKong.AppTime.ui.home.AppTimeHomeActivity;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.apprundb.AppRunStatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The daemon counts a foreground run of an app until the screen goes off, and the day's summary
 * holds it; the time tab of the main screen opens the AppTime home with its three pages.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the monitor is a singleton that would keep an earlier test's app.
@Config(application = DaemonProcessApp.class, instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat")
public class AppRunStatTest {

	@Test
	public void foregroundRunIsCountedAndTimeTabOpensAppTimeHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		recordForegroundRun(app);
		assertEquals(1, runCount());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.setMainTabCurrentTab(MainTabActivity.INDEX_TIME);
		Intent opened = shadowOf(app).getNextStartedActivity();
		while (!AppTimeHomeActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(app).getNextStartedActivity();
		}
		AppTimeHomeActivity home = Robolectric.buildActivity(AppTimeHomeActivity.class, opened).create().get();
		assertEquals(3, ((ViewPager) home.findViewById(IdRes.viewPager)).getAdapter().getCount());
	}

	/** The daemon hands all stored run statistics, keyed by package, to the UI process's queries. */
	@Test
	public void allStoredRunStatsAreQueried() throws Exception {
		AppStat run = new AppStat("com.example.notes", "Notes", System.currentTimeMillis(), 5000);
		run.setRunTimes(1);
		run.setDate(DateUtils.todayAsLong());
		AppRunStatManager.getInstance().saveAppStat(new CAppStat(run));
		assertTrue(AppRunStatManager.getInstance().queryAllAppRunStats().containsKey("com.example.notes"));
	}

	/**
	 * An app runs in the foreground and the screen goes off, which ends the run: the daemon scans
	 * every 2 s, so this repeats (at most 8 times) until a run is stored.
	 */
	public static void recordForegroundRun(Application app) throws Exception {
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 4242,
				new String[] {"com.example.game"});
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags").setInt(game, 4);
		ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(game, 2);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
		for (int i = 0; i < 8 && runCount() == 0; i++) {
			Thread.sleep(2500);
			screen(app, Intent.ACTION_SCREEN_OFF);
			for (int k = 0; k < 20 && runCount() == 0; k++) {
				Thread.sleep(100);
			}
			screen(app, Intent.ACTION_SCREEN_ON);
		}
	}

	/** Today's number of stored runs. */
	public static int runCount() {
		return AppStatHelper.buildSummary(DateUtils.todayAsLong()).getRunCount();
	}

	private static void screen(Application app, String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
