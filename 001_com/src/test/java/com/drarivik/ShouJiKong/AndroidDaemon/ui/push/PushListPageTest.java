package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.PathTracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import server.market.MarketServer;

/**
 * The list template page (page 19), opened the way a recommended set's "more" opens it, loads the
 * topic's apps from its data path on the market stand-in and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushListPageTest {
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

	@Test
	public void templateListsTheTopicsApps() throws Exception {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("dataPath", UrlConfig.cdnApiPath + "tagapp/tag/mobile/apps-motag/7.json");
		data.put("parameters", "[\"page\",\"rows\"]");
		data.put("title", "Tools");
		data.put("areacode", "3107");
		data.put("from", PushListTemplateAct.FROM_APP_RECM_LIST);
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(19, 1, data, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(PushListTemplateAct.class.getName(), intent.getComponent().getClassName());

		PushListTemplateAct page = Robolectric.buildActivity(PushListTemplateAct.class, intent).setup().get();
		for (int i = 0; i < 100 && page.mAdapter.getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The catalogue's tag-7 apps, most downloaded first.
		assertEquals(3, page.mAdapter.getCount());
		assertEquals("Quick Notes", ((AppInfo) page.mAdapter.getItem(0)).getName());
		assertEquals("File Keeper", ((AppInfo) page.mAdapter.getItem(2)).getName());
	}
}
