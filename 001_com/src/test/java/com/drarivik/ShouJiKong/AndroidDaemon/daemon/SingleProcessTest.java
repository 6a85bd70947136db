package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.service.download.DownloadServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import server.market.Catalogue;
import server.market.MarketServer;

/**
 * One process holds the market's UI and its daemon (as under Robolectric): the UI start binds
 * AppDaemonService, created in the same process, which makes the process the daemon's too; a
 * download the UI's download manager starts is then read back from the table without the proxies
 * calling back into themselves.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the download manager and the table proxies are singletons that keep this test's binder.
@Config(instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.daemon")
// The app starts after the market host is set.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SingleProcessTest {
	@Test
	public void uiBindsTheDaemonAndReadsItsDownload() throws Exception {
		MarketServer server = MarketServer.start(0);
		System.setProperty(UrlConfig.HOST_PROPERTY, server.getHost());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		Application ui = RuntimeEnvironment.getApplication();
		// The UI start's binding, with the real service (the app's other services stay unbound:
		// the transfer servers would keep their ports from the tests that follow).
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			MarketStartup.start(ui);
			shadowOf(Looper.getMainLooper()).idle();

			Catalogue.App music = server.getCatalogue().byId(106);
			AppInfo app = new AppInfo();
			app.setId(music.id);
			app.setName(music.name);
			app.setPkname(music.pkname);
			app.setSize(music.apk().length);
			app.setDownloadUrl(server.getHost() + "apk/" + music.id + ".apk");
			DownloadManager.getInstance().addDownloadingApp(app);
			assertEquals(music.apk().length, DownloadServiceTest.downloaded(music.id).getFileSize());
			List<?> all = (List<?>) DbInvokeManager.getInstance().runSql(
					"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			assertEquals(music.id, ((DownloadInfo) all.get(0)).getAppid());
		} finally {
			System.clearProperty("robolectric.bindRealServices");
			System.clearProperty(UrlConfig.HOST_PROPERTY);
			server.stop();
		}
	}
}
