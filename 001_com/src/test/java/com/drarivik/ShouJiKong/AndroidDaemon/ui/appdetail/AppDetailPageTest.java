package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.PathTracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.market.MarketServer;

/**
 * The app detail page, opened through UiInstance (page 1) the way list items open it, loads the app
 * from the market stand-in and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailPageTest {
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
	public void detailShowsTheAppFromTheMarket() throws Exception {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AppDetailData data = new AppDetailData();
		data.setAppId(104);
		UiInstance.getInstance().startActivity(1, 1, data, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());

		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		TextView name = (TextView) detail.findViewById(IdRes.app_name);
		for (int i = 0; i < 100 && !"City Map".contentEquals(name.getText()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("City Map", name.getText().toString());
	}
}
