package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.label.LabelActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.label.LabelParams;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.stat.PathTracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * Pages pushed on a main tab's fragment stack: a label page lists its tag's apps from the market
 * stand-in 20 to a page and appends the next page when pulled for more; a topic page lists its
 * topic's apps under one section per sub-catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		// 25 apps under tag 30: one full page of 20 and a second one.
		for (int i = 0; i < 25; i++) {
			server.getCatalogue().add(new Catalogue.App(300 + i, "Tool " + i, "com.example.tool" + i, 100, 1, 11,
					"Tools", 30, 1000 - i, "2026-01-01 00:00:00"));
		}
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
		server.stop();
	}

	@Test
	public void labelAndTopicPagesListTheirAppsFromTheMarketByPage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(IdRes.tab_application).performClick();
		ViewGroup category = (ViewGroup) main.findViewById(IdRes.category_container);

		// A label page (as the category grid opens it): the apps of tag 30, most downloaded first,
		// 20 to a page; pulling for more appends the next page.
		LabelParams label = new LabelParams();
		label.setTagId(30);
		label.setName("Tools");
		label.setTagType(2);
		UiInstance.getInstance().startActivity(8, 1, label, new PathTracker(), main);
		List<String> names = MainTabTest.shownApps(category, 1);
		assertEquals(20, names.size());
		assertEquals("Tool 0", names.get(0));
		((LabelActivity) UiInstance.getInstance().getFragmentStack(main).getTopFragment()).onMore();
		names = MainTabTest.shownApps(category, 21);
		assertEquals(25, names.size());
		assertEquals("Tool 24", names.get(24));

		// A topic page: the apps of topic 8 under one section per sub-catalog.
		TopicPageParams topic = new TopicPageParams();
		topic.setTopicId(8);
		topic.setTitle("Pictures and books");
		UiInstance.getInstance().startActivity(7, 1, topic, new PathTracker(), main);
		assertEquals(Arrays.asList("Photo Frame", "Reader"), MainTabTest.shownApps(category, 1));
		main.finish();
	}

	/**
	 * A topic page asked for from a screen without a main tab's fragment stack (a promotion card
	 * on the manage screen's upgrade list) opens nothing instead of crashing.
	 */
	@Test
	public void topicPageFromAScreenWithoutAFragmentStackDoesNotCrash() {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TopicPageParams topic = new TopicPageParams();
		topic.setTopicId(8);
		topic.setTitle("Pictures and books");
		UiInstance.getInstance().startActivity(7, 1, topic, new PathTracker(), host);
		assertNull(shadowOf(host).getNextStartedActivity());
		host.finish();
	}

}
