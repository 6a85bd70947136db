package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ResourceIds;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide.FirstStartupGuide;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide.StartupActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * The market from its launcher: the first run shows the guide, leaving it opens the main tabs (and
 * later starts go straight there); the top tab and the must-have list fill from the market
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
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

	@Test
	public void mustHaveListShowsTheMostDownloadedApps() throws Exception {
		// Opened as the need-list tip opens it from the main tabs (page 16, no parameters).
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		UiInstance.getInstance().startActivity(16, 1, null, null, main);
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		NeedListActivity needs = Robolectric.buildActivity(NeedListActivity.class, open).setup().get();
		List<String> names = shownApps(needs.getWindow().getDecorView(), 1);
		assertEquals(Arrays.asList("Block Puzzle", "Quick Notes", "City Map"), names.subList(0, 3));
		assertEquals(server.getCatalogue().select(0, 0, 0, Catalogue.BY_RANK).size(), names.size());
		main.finish();
	}

	/** Names of the apps in the shown list under root, once there are at least min (waits up to 15 s). */
	static List<String> shownApps(View root, int min) throws InterruptedException {
		List<String> names = new ArrayList<String>();
		for (long end = System.currentTimeMillis() + 15000; names.size() < min && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			names.clear();
			List<ListView> lists = new ArrayList<ListView>();
			findLists(root, lists);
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

	private static void findLists(View v, List<ListView> out) {
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findLists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
