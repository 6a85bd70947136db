package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.app.AppBannerItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailPageTest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.TopTenAppFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.ToptenBasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicBannerAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.download.DownloadServiceTest;
import com.drarivik.stat.PathTracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * The top tab's own list, its ranking entries (here the games' ranking) and a topic page fill from
 * the market stand-in 20 to a page and append the next page when pulled for more; a row's download
 * button downloads its app.
 */
@RunWith(RobolectricTestRunner.class)
public class TopTenListsTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		// 25 more games: with the stand-in's 5 games and 7 apps, two pages of each list.
		for (int i = 0; i < 25; i++) {
			server.getCatalogue().add(new Catalogue.App(500 + i, "Game " + i, "com.example.game" + i, 100, 2, 21,
					"Puzzle", 17, 800 - i, "2026-01-01 00:00:00"));
		}
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
		server.stop();
	}

	@Test
	public void topTabAndItsGameRankingPageByTwenty() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_game).performClick();
		ViewGroup top = (ViewGroup) main.findViewById(IdRes.topten_container);
		assertEquals(20, MainTabTest.shownApps(top, 1).size());
		RecommendationFragment tab = (RecommendationFragment) UiInstance.getInstance().getFragmentStack(main)
				.getTopFragment();
		tab.onMore();
		List<String> names = MainTabTest.shownApps(top, 21);
		assertEquals(37, names.size());
		assertEquals("Game 24", names.get(36));

		// The fourth ranking entry opens the games' ranking: catalog 2 only, 20 to a page.
		top.findViewById(4).performClick();
		assertTrue(UiInstance.getInstance().getFragmentStack(main).getTopFragment() instanceof ToptenBasicActivity);
		names = MainTabTest.shownApps(top, 1);
		assertEquals(20, names.size());
		assertEquals("Block Puzzle", names.get(0));
		assertTrue(names.contains("Game 0"));
		((TopTenAppFragment) main.getSupportFragmentManager().findFragmentById(IdRes.fragment_container)).onMore();
		names = MainTabTest.shownApps(top, 21);
		assertEquals(30, names.size());
		assertEquals("Game 24", names.get(29));
		main.finish();
	}

	/**
	 * After the top tab's first page has loaded, the list's footer does not say that loading
	 * failed.
	 */
	@Test
	public void topTabFooterShowsNoLoadErrorAfterAGoodPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_game).performClick();
		ViewGroup top = (ViewGroup) main.findViewById(IdRes.topten_container);
		assertEquals(20, MainTabTest.shownApps(top, 1).size());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<ListView> lists = new ArrayList<ListView>();
		MainTabTest.find(top, ListView.class, lists);
		ListView list = null;
		for (ListView shown : lists) {
			list = shown.isShown() ? shown : list;
		}
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		TextView status = (TextView) footer.findViewById(IdRes.STATUS_TEXT);
		String error = main.getString(StringRes.LOADING_ERROR_LOADING_MORE);
		assertFalse(status.getVisibility() == View.VISIBLE && error.equals(status.getText().toString()));
		main.finish();
	}

	@Test
	public void topicPageAppendsItsNextPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_application).performClick();
		TopicPageParams topic = new TopicPageParams();
		topic.setTopicId(17);
		topic.setTitle("Puzzles");
		UiInstance.getInstance().startActivity(7, 1, topic, new PathTracker(), main);
		ViewGroup category = (ViewGroup) main.findViewById(IdRes.category_container);
		assertEquals(20, MainTabTest.shownApps(category, 1).size());
		((TopicAppActivity) UiInstance.getInstance().getFragmentStack(main).getTopFragment()).onMore();
		// Tag 17: Block Puzzle, Chess Club and the 25 added games.
		List<String> names = MainTabTest.shownApps(category, 21);
		assertEquals(27, names.size());
		assertEquals("Game 24", names.get(26));
		main.finish();
	}

	/**
	 * After a full page of the games' ranking the list's footer offers more, not a load error, and
	 * pulling for more (as scrolling to the end does) appends the next page.
	 */
	@Test
	public void rankingFooterOffersTheNextPageAfterAFullPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_game).performClick();
		ViewGroup top = (ViewGroup) main.findViewById(IdRes.topten_container);
		MainTabTest.shownApps(top, 20);
		top.findViewById(4).performClick();
		assertEquals(20, MainTabTest.shownApps(top, 1).size());
		List<PullDownView> pulls = new ArrayList<PullDownView>();
		MainTabTest.find(main.getSupportFragmentManager().findFragmentById(IdRes.fragment_container).getView(),
				PullDownView.class, pulls);
		TextView status = (TextView) pulls.get(0).findViewById(IdRes.STATUS_TEXT);
		// The footer row, shown once the list is scrolled to its end.
		assertFalse(status.getVisibility() == View.VISIBLE
				&& main.getString(StringRes.LOADING_ERROR_LOADING_MORE).equals(status.getText().toString()));
		pulls.get(0).loadMore();
		List<String> names = MainTabTest.shownApps(top, 21);
		assertEquals(30, names.size());
		assertEquals("Game 24", names.get(29));
		main.finish();
	}

	/**
	 * The games' ranking entry adds the games' ranking title to the path it is opened with.
	 */
	@Test
	public void gameRankingEntryPutsItsOwnTitleInThePath() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_game).performClick();
		ViewGroup top = (ViewGroup) main.findViewById(IdRes.topten_container);
		MainTabTest.shownApps(top, 1);
		top.findViewById(4).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ToptenBasicActivity ranking = (ToptenBasicActivity) UiInstance.getInstance().getFragmentStack(main)
				.getTopFragment();
		PathTracker path = (PathTracker) ranking.getArguments().get("MapPath");
		assertEquals(main.getString(StringRes.topten_title_game_app), path.getTabName());
		main.finish();
	}

	/**
	 * A top-list row shows one download button, and tapping it has the daemon download the app's
	 * APK (on Wi-Fi, as the detail page's download).
	 */
	@Test
	@Config(application = DaemonProcessApp.class)
	public void topListRowsDownloadButtonDownloadsTheApp() throws Exception {
		Application app = AppDetailPageTest.startDaemon();
		try {
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			// The main tabs offer to install the APKs that earlier tests' downloads left; the user
			// closes the offer (its dialog group is a static of the app, which later tests need free).
			DialogHelper.dismissGroup("DialogGroupDefault", 0);
			main.findViewById(IdRes.tab_game).performClick();
			ViewGroup top = (ViewGroup) main.findViewById(IdRes.topten_container);
			int row = MainTabTest.shownApps(top, 20).indexOf("Game 3");
			List<ListView> lists = new ArrayList<ListView>();
			MainTabTest.find(top, ListView.class, lists);
			ListView list = null;
			for (ListView shown : lists) {
				list = shown.isShown() ? shown : list;
			}
			View card = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
			List<View> buttons = new ArrayList<View>();
			shownButtons(card, buttons);
			assertEquals(1, buttons.size());
			buttons.get(0).performClick();
			assertEquals(server.getCatalogue().byId(503).apk().length, DownloadServiceTest.downloaded(503).getFileSize());
			main.finish();
		} finally {
			AppDetailPageTest.stopDaemon(app);
		}
	}

	/** The buttons a user sees under view: Buttons and progress buttons, themselves and their parents shown. */
	private static void shownButtons(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button || view instanceof ProgressButton) {
			out.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownButtons(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * The privilege topic (page 281, opened as the recommend list's special-topic click opens it)
	 * shows its apps as banners, 20 to a page, a banner's click opens its app, and the next page is
	 * appended when pulled for more.
	 */
	@Test
	public void privilegeTopicShowsItsAppsAsBannersByPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TopicPageParams topic = new TopicPageParams();
		topic.setTopicName("Privileges");
		UiInstance.getInstance().startActivity(281, 1, topic, new PathTracker(), main);
		TopicBannerAppActivity page = Robolectric.buildActivity(TopicBannerAppActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		View root = page.getWindow().getDecorView();
		assertEquals(20, MainTabTest.shownApps(root, 1).size());
		List<ListView> lists = new ArrayList<ListView>();
		MainTabTest.find(root, ListView.class, lists);
		View first = lists.get(0).getAdapter().getView(0, null, lists.get(0));
		assertTrue(first instanceof AppBannerItemView);
		assertEquals("Block Puzzle", ((TextView) first.findViewById(IdRes.app_name)).getText().toString());
		// A banner's click opens its app's detail page.
		lists.get(0).performItemClick(first, 0, lists.get(0).getItemIdAtPosition(0));
		Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(201,
				((AppDetailData) detail.getSerializableExtra("SerializableParam")).getAppId());
		page.onMore();
		assertEquals(server.getCatalogue().select(0, 0, 0, Catalogue.BY_RANK).size(), MainTabTest.shownApps(root, 21).size());

		// The search button opens UIActivity, which hosts the search page.
		page.findViewById(IdRes.search_btn).performClick();
		UIActivity search = Robolectric.buildActivity(UIActivity.class,
				Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(search.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SearchFragment);
		assertTrue(search.findViewById(IdRes.search_edit).isShown());
	}
}
