package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compress.CompressMgr;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.market.MarketServer;

/**
 * A list screen's request (the game rank list, action 3) goes to the market stand-in, its reply is
 * parsed into AppInfo beans in rank order and cached, so that the next load is served from the
 * cache while the server is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListRequestTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(0);
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
	}

	@AfterClass
	public static void clearHost() {
		System.clearProperty(UrlConfig.HOST_PROPERTY);
	}

	private static ResultCallback into(final AtomicReference<Response> result) {
		return new ResultCallback() {
			@Override
			public void onResult(int viewId, int actionId, Response response) {
				result.set(response);
			}

			@Override
			public void onStateChange(int viewId, int state, int actionId, long downloaded, long total) {
			}
		};
	}

	private static Response await(AtomicReference<Response> result) throws Exception {
		for (int i = 0; i < 200 && result.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return result.get();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void rankListIsFetchedParsedAndCached() throws Exception {
		AtomicReference<Response> fetched = new AtomicReference<Response>();
		AppManager.getInstance().submitRequest(RequestFactory.create(7, 3, null), into(fetched));
		List<AppInfo> games = (List<AppInfo>) await(fetched).getData();
		assertEquals(5, games.size());
		assertEquals("Block Puzzle", games.get(0).getName());
		assertEquals("com.example.blocks", games.get(0).getPkname());

		server.stop();
		AtomicReference<Response> cached = new AtomicReference<Response>();
		assertTrue(AppManager.getInstance().loadFromCache(RequestFactory.create(7, 3, null), into(cached)));
		List<AppInfo> again = (List<AppInfo>) await(cached).getData();
		assertEquals("Block Puzzle", again.get(0).getName());
	}

	/** An empty request body compresses to null, so that the request goes out form-encoded. */
	@Test
	public void emptyBodyCompressesToNull() {
		assertNull(CompressMgr.compress(new byte[0], 0, 0));
	}
}
