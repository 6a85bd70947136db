package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.DbProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.TableProxyFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The UI start binds AppDaemonService; the table proxies it connects then write and read the
 * daemon's market-list table through the daemon's binder. Robolectric has one process, so the
 * app runs as the daemon process (whose own table calls go straight to the db component) and the
 * UI side's proxy calls are made as DbInvokeManager makes them in the UI process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonProcessApp.class)
public class DaemonBindingTest {

	/** Unbinds, so the proxies (singletons of the app) are disconnected for the tests that follow. */
	@After
	public void unbind() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(true);
		for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
			app.unbindService(connection);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void boundProxiesReachTheDaemonsTable() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, AppDaemonService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, AppDaemonService.class),
				Robolectric.setupService(AppDaemonService.class).onBind(bind));
		MarketStartup.start(app);
		shadowOf(Looper.getMainLooper()).idle();

		AppBean2 bean = new AppBean2();
		bean.setPkname("com.example.bound");
		bean.setName("Bound");
		DbProxy proxy = TableProxyFactory.getTableProxy("TABLE_NAME_MARKETAPPLIST");
		proxy.execute("AppDbAdapter.UPGRADE_OR_INSERT_APP", bean, SQLType.OTHER);
		AppBean2 stored = (AppBean2) proxy.execute("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", "com.example.bound",
				SQLType.QUERY);
		assertNotNull(stored);
		assertEquals("Bound", stored.getName());
	}
}
