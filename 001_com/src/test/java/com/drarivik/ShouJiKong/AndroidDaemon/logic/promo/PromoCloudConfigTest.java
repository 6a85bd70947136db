package com.drarivik.ShouJiKong.AndroidDaemon.logic.promo;

import static com.drarivik.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.DownloadCardPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.cloudcfg.CloudConfigServer;

/**
 * A promo entry published on the cloud config server reaches the promo that reads it: the screen
 * coming on syncs the cloud config, and the main tab's download card then takes the app it names.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the cloud config library keeps its synced entries for the process.
@Config(instrumentedPackages = "com.drarivik.cloudconfig")
public class PromoCloudConfigTest {
	private final CloudConfigServer server = new CloudConfigServer();

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("sjk.cloudcfg.host");
	}

	@Test
	public void publishedEntryReachesTheDownloadCard() throws Exception {
		server.start();
		System.setProperty("sjk.cloudcfg.host", server.getHost());
		server.publish("cms/config/deep_cloud_config.json", "[{\"type\":2,\"scene\":\"sjzs_download_maintab\","
				+ "\"content\":{\"apkpkgname\":\"com.example.promo\",\"apkid\":4321}}]");
		final DownloadCardPanel card = new DownloadCardPanel();
		card.applyCloudConfig();
		assertFalse("com.example.promo".equals(card.getApkPkgName()));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(await(() -> {
			card.applyCloudConfig();
			return "com.example.promo".equals(card.getApkPkgName());
		}));
		assertEquals(4321, card.getApkId());
	}
}
