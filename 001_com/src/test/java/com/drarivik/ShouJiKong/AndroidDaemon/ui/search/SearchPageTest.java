package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UIActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ViewId;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailPageTest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * The search page, opened through UiInstance with a keyword (as a hot word opens it), lists the
 * market stand-in's matching apps 20 a page, loads the next page on "more", and shows the
 * no-result view for a keyword nothing matches; opened without one, it shows the hot words (so
 * does the search page of the privilege topic), searching an empty keyword does nothing, and
 * typing suggests the matching apps; a result's download button downloads its app.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		for (int i = 1; i <= 23; i++) {
			server.getCatalogue().add(new Catalogue.App(300 + i, "Card Game " + i, "com.example.card" + i,
					100 + i, 2, 24, "Cards", 20, 1000 - i, "2026-12-01 10:00:00"));
		}
		// The most downloaded app, so the first of the hot words.
		server.getCatalogue().add(new Catalogue.App(330, "Harbour Ferry", "org.harbour.ferry", 120, 1, 13, "Travel", 9,
				20000, "2026-12-02 09:00:00"));
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
		System.setProperty(UrlConfig.ACT_CDN_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
		System.clearProperty(UrlConfig.ACT_CDN_PROPERTY);
		server.stop();
	}

	private static SearchActivity open(Object keyword) {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(2, -1, keyword, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	private static void waitFor(SearchActivity page, int results, View shown) throws InterruptedException {
		for (int i = 0; i < 100 && (page.listBeans.size() != results
				|| shown != null && shown.getVisibility() != View.VISIBLE); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void keywordListsMatchingAppsPageByPage() throws Exception {
		SearchActivity page = open("card game");
		waitFor(page, 20, null);
		assertEquals(20, page.listBeans.size());
		assertEquals("Card Game 1", page.listBeans.get(0).getName());

		page.onMore();
		waitFor(page, 23, null);
		assertEquals(23, page.listBeans.size());
		assertEquals("Card Game 23", page.listBeans.get(22).getName());
	}

	@Test
	public void keywordWithoutMatchShowsNoResult() throws Exception {
		SearchActivity page = open("zzz");
		View noResult = page.findViewById(IdRes.no_result_view);
		waitFor(page, 0, noResult);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(0, page.listBeans.size());
	}

	@Test
	public void plainEntryShowsTheMarketsHotWords() throws Exception {
		SearchActivity page = open(null);
		ViewGroup table = (ViewGroup) page.findViewById(IdRes.search_recommend_layout);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			collectTexts(table, shown);
		}
		assertEquals(View.VISIBLE, table.getVisibility());
		// The most downloaded app is always among the words laid out.
		assertTrue(shown.toString(), shown.contains("Block Puzzle"));

		// Search with no keyword typed (and no preset word) stays on the hot words (a search hides them).
		page.findViewById(IdRes.search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, table.getVisibility());
		assertEquals(0, page.listBeans.size());
	}

	/**
	 * The search page as the privilege topic's search button opens it (UIActivity hosting the
	 * search fragment) shows the hot words once they load, without "Next batch" being tapped.
	 */
	@Test
	public void topicsSearchPageShowsTheHotWordsOnceLoaded() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIActivity.class)
				.putExtra(BasicActivity.VIEW_ID, ViewId.APP_SEARCH);
		UIActivity page = Robolectric.buildActivity(UIActivity.class, intent).setup().get();
		ViewGroup table = (ViewGroup) page.findViewById(IdRes.hot_search_table);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			collectTexts(table, shown);
		}
		assertTrue(shown.toString(), shown.contains("Harbour Ferry"));
	}

	/** Typing a keyword pops up the names of the matching apps, the best match offered for download. */
	@Test
	public void typingSuggestsTheMatchingApps() throws Exception {
		SearchActivity page = open(null);
		((TextView) page.findViewById(IdRes.search_input_edittext)).setText("Card Game 2");
		PopupWindow popup = null;
		for (int i = 0; i < 100 && (popup == null || !popup.isShowing()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		assertTrue(popup != null && popup.isShowing());
		List<String> shown = new ArrayList<String>();
		collectTexts(popup.getContentView(), shown);
		// The direct download (the best match), then the words: Card Game 2 and 20 to 23.
		assertEquals("Card Game 2", shown.get(0));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Card Game 20", "Card Game 23")));
		assertTrue(shown.toString(), !shown.contains("Card Game 3"));
	}

	/**
	 * A result card shows its download button only (the older state label stays hidden), and
	 * tapping it has the daemon download the app's APK.
	 */
	@Test
	@Config(application = DaemonProcessApp.class)
	public void resultsDownloadButtonDownloadsTheApp() throws Exception {
		Application app = AppDetailPageTest.startDaemon();
		try {
			SearchActivity page = open("harbour");
			waitFor(page, 1, null);
			View card = page.mSearchAppAdapter.getView(0, null, null);
			assertEquals(View.GONE, card.findViewById(IdRes.action_button).getVisibility());
			card.findViewById(IdRes.progress_button).performClick();
			assertEquals(server.getCatalogue().byId(330).apk().length, DownloadServiceTest.downloaded(330).getFileSize());
		} finally {
			AppDetailPageTest.stopDaemon(app);
		}
	}

	private static void collectTexts(View view, List<String> out) {
		if (view instanceof TextView && !(view instanceof Button)) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
