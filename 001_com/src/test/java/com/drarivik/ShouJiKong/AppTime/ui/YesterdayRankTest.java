package com.drarivik.ShouJiKong.AppTime.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;
import com.drarivik.ShouJiKong.AppTime.report.AppTimeRemote;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.ui.home.AppTimeHomeActivity;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import server.market.MarketServer;

/**
 * With yesterday's screen time stored, opening AppTime fetches yesterday's rank from the rank
 * server (the market stand-in) and the rank tab shows it, with yesterday's screen time in minutes.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the report loader keeps its handlers and worker in statics.
@Config(application = DaemonProcessApp.class, instrumentedPackages = "com.drarivik.ShouJiKong.AppTime.report")
public class YesterdayRankTest {

	@Test
	public void yesterdaysRankIsFetchedAndShownOnRankTab() throws Exception {
		MarketServer server = MarketServer.start(0);
		System.setProperty(AppTimeRemote.HOST_PROPERTY, server.getHost());
		try {
			// Yesterday the screen was on for 100 minutes (the app stores seconds).
			ScreenUnlockData yesterday = new ScreenUnlockData();
			yesterday.setUnlockDate(DateUtils.dayOffsetAsLong(-1));
			yesterday.setUnlockCount(7);
			yesterday.setUnlockDuration(6000);
			DbInvokeManager.getInstance().runSql("ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA", yesterday,
					SQLType.OTHER, "TABLE_NAME_SCREEN_UNLOCK_DATA");

			// The pages' "next" buttons pulse for ever: frames run only as the test advances the clock.
			ShadowChoreographer.setPaused(true);
			AppTimeHomeActivity home = Robolectric.buildActivity(AppTimeHomeActivity.class).setup().get();
			// onResume asks for the report in the background; its arrival refreshes the page.
			for (int i = 0; i < 100 && !YesterdayReportLoader.isSameUnlockSession(); i++) {
				Thread.sleep(100);
			}
			frames();
			View timePage = home.getSupportFragmentManager().findFragmentByTag(
					BaseFragmentPagerAdapter.makeFragmentTag(IdRes.viewPager, 0)).getView();
			timePage.findViewById(IdRes.rank_tab).performClick();
			frames();

			assertEquals(View.VISIBLE, timePage.findViewById(IdRes.rank_layout).getVisibility());
			// 13 of the stand-in's 20 users had their screen on longer than 100 minutes: 65 %, the middle grade.
			assertEquals(home.getString(StringRes.appuse_space_be), text(timePage, IdRes.rank_text));
			assertEquals(home.getString(StringRes.appuse_last_percent), text(timePage, IdRes.rank_desc_text));
			assertEquals(home.getString(StringRes.rank_ahead, home.getString(StringRes.percent_format, 65)),
					text(timePage, IdRes.summary_rank));
			assertEquals(home.getString(StringRes.unlock_duration_format, 100), text(timePage, IdRes.summary_unlock_duration));
		} finally {
			System.clearProperty(AppTimeRemote.HOST_PROPERTY);
			server.stop();
		}
	}

	/** A cached rank reply that holds a date (its hyphens) keeps the day it was cached for. */
	@Test
	public void cachedRankWithADateKeepsItsDay() {
		AppTimeRemote.saveCache(20261216L, 60, "{\"rank_date\":\"2026-12-16\"}");
		assertEquals(20261216L, AppTimeRemote.getCachedDate());
	}

	private static void frames() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
