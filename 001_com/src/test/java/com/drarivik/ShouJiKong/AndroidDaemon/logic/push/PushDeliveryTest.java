package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import static com.drarivik.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushWebViewTemplateAct;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.push.PushServer;

/**
 * The daemon's start connects push to the push stand-in; a message given to the server becomes a
 * notification whose tap opens the page it names; a delete of an unknown message refreshes the
 * message centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushDeliveryTest.App.class)
public class PushDeliveryTest {
	static PushServer server;

	/** The daemon process, with the push setting pointed at a fresh stand-in before it starts. */
	public static class App extends DaemonProcessApp {
		@Override
		public void onCreate() {
			server = new PushServer();
			try {
				server.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			getSharedPreferences("pushpreferences", 0).edit().putString("pushserveraddress", server.getAddress()).commit();
			super.onCreate();
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void pushedMessageBecomesNotificationWhoseTapOpensThePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final String key = PushService.getInstance(app).getPushId();
		assertTrue(await(() -> server.subscriberCount(key) == 1));
		server.deliver(key, "{\"action\":10101,\"displayType\":1,\"title\":\"News\",\"notice\":\"Read it\","
				+ "\"message\":\"{\\\"pageUrl\\\":\\\"http://127.0.0.1:1/page.html\\\",\\\"display\\\":true}\"}");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(await(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());

		Robolectric.buildActivity(MainTabActivity.class, tap).setup();
		Intent opened = shadowOf(app).getNextStartedActivity();
		while (opened != null && !PushWebViewTemplateAct.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("http://127.0.0.1:1/page.html", ((java.util.Map<?, ?>) opened.getSerializableExtra("SerializableParam")).get("pageUrl"));

		// The server's delete of a message the phone never had deletes nothing, and the message
		// centre's listeners are refreshed.
		final boolean[] refreshed = new boolean[1];
		PushRecordManager.getInstance().addListener(() -> refreshed[0] = true);
		server.deliver(key, "{\"action\":10301,\"title\":\"Withdrawn\",\"notice\":\"Withdrawn\","
				+ "\"message\":\"{\\\"delAction\\\":10101,\\\"delTitle\\\":\\\"Never sent\\\"}\"}");
		assertTrue(await(() -> refreshed[0]));
	}
}
