package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragmentPagerAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.SubcatalogActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.SubcatalogFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * The category tab lists the market's sub-catalogs (apps, then games); tapping one opens its app
 * list from the market stand-in, 20 to a page, with the next page appended when pulled for more.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		// 25 apps in sub-catalog 16: one full page of 20 and a second one.
		for (int i = 0; i < 25; i++) {
			server.getCatalogue().add(new Catalogue.App(400 + i, "Office " + i, "com.example.office" + i, 100, 1, 16,
					"Office", 40, 900 - i, "2026-01-01 00:00:00"));
		}
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
		server.stop();
	}

	@Test
	public void categoryTabListsSubCatalogsAndOpensTheirAppsByPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_application).performClick();
		ViewGroup category = (ViewGroup) main.findViewById(IdRes.category_container);
		ShadowLooper.idleMainLooper();
		ViewGroup apps = (ViewGroup) category.findViewById(IdRes.y);
		ViewGroup games = (ViewGroup) category.findViewById(IdRes.dj);
		for (long end = System.currentTimeMillis() + 15000; games.getChildCount() == 0
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(Arrays.asList("Tools", "Photography", "Travel", "Books", "Music", "Office"), names(apps));
		assertEquals(Arrays.asList("Puzzle", "Racing", "Strategy"), names(games));
		assertEquals("Categories", ((CustomTitileLayoutNew) main.findViewById(IdRes.title_layout)).getTitle());

		apps.getChildAt(5).performClick();
		assertTrue(UiInstance.getInstance().getFragmentStack(main).getTopFragment() instanceof SubcatalogActivity);
		List<String> shown = MainTabTest.shownApps(category, 1);
		assertEquals(20, shown.size());
		assertEquals("Office 0", shown.get(0));
		// The first tab's list (the pager's page 0) appends the next page when pulled for more.
		((SubcatalogFragment) main.getSupportFragmentManager().findFragmentByTag(
				BaseFragmentPagerAdapter.makeFragmentTag(R.id.subcatalog_pager, 0))).onMore();
		shown = MainTabTest.shownApps(category, 21);
		assertEquals(25, shown.size());
		assertEquals("Office 24", shown.get(24));
		main.finish();
	}

	private static List<String> names(ViewGroup list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.catalog_name)).getText().toString());
		}
		return names;
	}
}
