package com.drarivik.ShouJiKong.AppTime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.daemon.MarketStartup;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunStatTest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;
import com.drarivik.ShouJiKong.AppTime.ui.home.AppTimeHomeActivity;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The AppTime pages list the app whose run the daemon recorded: the time page by time, the next
 * page (its "next" button) by run count; the week view's tabs switch the time page between the
 * (empty) yesterday report and today's list; the unlock page shows its chart in its own pager and
 * the unlocks the daemon counted, and a new day refreshes the pages; an unlock counts once however
 * many parts of the process listen to the screen.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the app-stat monitor is a singleton that would keep an earlier test's app.
@Config(application = DaemonProcessApp.class, instrumentedPackages = "com.drarivik.ShouJiKong.AppTime.ui")
public class AppTimeScreensTest {

	@Test
	public void pagesListRecordedAppAndTabsSwitchData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRunStatTest.recordForegroundRun(app);
		assertEquals(1, AppRunStatTest.runCount());
		// The daemon also counted the screen-ons of that recording as unlocks.
		int unlocks = ScreenUnlockHelper.getUnlockCount(DateUtils.todayAsLong());
		assertTrue(unlocks > 0);

		// The pages' "next" buttons pulse for ever: frames run only as the test advances the clock.
		ShadowChoreographer.setPaused(true);
		AppTimeHomeActivity home = Robolectric.buildActivity(AppTimeHomeActivity.class).setup().get();
		frames();
		ViewPager pages = (ViewPager) home.findViewById(IdRes.viewPager);
		View timePage = page(home, 0);
		View countPage = page(home, 1);

		assertRow(timePage.findViewById(IdRes.app_time_list), home.getString(R.string.app_timer_time_less_popup));

		ViewPager tabs = (ViewPager) timePage.findViewById(IdRes.tab_pager);
		timePage.findViewById(IdRes.rank_tab).performClick();
		frames();
		assertEquals(0, tabs.getCurrentItem());
		assertEquals(View.INVISIBLE, timePage.findViewById(IdRes.usage_layout).getVisibility());
		assertEquals(View.INVISIBLE, timePage.findViewById(IdRes.rank_layout).getVisibility());
		timePage.findViewById(IdRes.usage_tab).performClick();
		frames();
		assertEquals(1, tabs.getCurrentItem());
		assertEquals(View.VISIBLE, timePage.findViewById(IdRes.usage_layout).getVisibility());
		assertRow(timePage.findViewById(IdRes.app_time_list), home.getString(R.string.app_timer_time_less_popup));

		timePage.findViewById(IdRes.next_button).performClick();
		frames();
		assertEquals(1, pages.getCurrentItem());
		assertRow(countPage.findViewById(IdRes.app_list), home.getString(R.string.app_timer_times_popup, 1));
		assertEquals(home.getString(StringRes.title_run_count, 1), text(countPage, IdRes.title_text));
		// The unlock page's own pager holds its chart, not the run-count page's.
		assertNull(countPage.findViewById(IdRes.chart_view));
		View unlockPage = page(home, 2);
		assertNotNull(unlockPage.findViewById(IdRes.chart_view));
		assertEquals(String.valueOf(unlocks), text(unlockPage, IdRes.title_text));

		// Two more unlocks are stored; a new day (DATE_CHANGED) has the pages show the stored data.
		ScreenUnlockData more = new ScreenUnlockData();
		more.setUnlockDate(DateUtils.todayAsLong());
		more.setUnlockCount(2);
		DbInvokeManager.getInstance().runSql("ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA_DETAIL", more,
				SQLType.OTHER, "TABLE_NAME_SCREEN_UNLOCK_DATA");
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED).setPackage(app.getPackageName()));
		frames();
		assertEquals(String.valueOf(unlocks + 2), text(unlockPage, IdRes.title_text));

		// The UI's start in the same process (as in the start) registers the screen receiver too,
		// beside the daemon's start and this screen: one unlock still counts once.
		MarketStartup.start(app);
		for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
			app.sendBroadcast(new Intent(action));
			frames();
		}
		assertEquals(unlocks + 3, ScreenUnlockHelper.getUnlockCount(DateUtils.todayAsLong()));
	}

	private static void frames() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static View page(AppTimeHomeActivity home, int position) {
		return home.getSupportFragmentManager().findFragmentByTag(
				BaseFragmentPagerAdapter.makeFragmentTag(IdRes.viewPager, position)).getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertRow(View list, String label) {
		ViewGroup row = (ViewGroup) ((ViewGroup) list).getChildAt(0);
		assertTrue(text(row, R.id.app_timer_item_name).startsWith("com.example.game"));
		assertEquals(label, text(row, R.id.app_timer_info));
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_timer_info).getVisibility());
	}
}
