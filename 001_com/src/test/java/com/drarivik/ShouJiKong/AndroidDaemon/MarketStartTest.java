package com.drarivik.ShouJiKong.AndroidDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.market.MarketServer;

/**
 * At start the market's settings are opened and its API paths point at the host the setting
 * names (here the market stand-in on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketStartTest {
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
	public void startPointsTheApiAtTheConfiguredHostOnce() {
		String cdn = server.getHost() + "app/api/cdn/";
		assertEquals(cdn, UrlConfig.cdnApiPath);
		assertEquals(server.getHost() + "app/api/mobile/", UrlConfig.mobileApiPath);
		assertEquals(cdn, ServerConfig.BASE_URL);
		// A later start in the same process (as each Robolectric test makes) must not prefix again.
		UrlConfig.useCmsHost();
		assertEquals(cdn, UrlConfig.cdnApiPath);
		// The preferences behind AppConfig are open: gzip is asked for until switched off.
		assertTrue(AppConfig.isNeedGZip());
	}
}
