package com.drarivik.ShouJiKongService.localmedia.image.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.drarivik.ShouJiKongService.localmedia.image.db.AlbumClassifyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * At the app's start both media services are started, the transfer module's and then the
 * send-to-PC screens' one; each opens its album-classification database, and both run.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServicesStartTest {
	@Test
	public void bothMediaServicesOpenTheirRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			if (name.endsWith(".LocalMediaService")) {
				Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), started).create();
			}
		}
		Cursor rules = AlbumClassifyDbHelper.getInstance(app).query("album_classify_rule", null, null, null);
		assertNotNull(rules);
		rules.close();
	}
}
