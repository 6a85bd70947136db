package com.drarivik.ShouJiKong.AndroidDaemon;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's Application is created at start and runs its chain's onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
	@Test
	public void startCreatesTheManifestApplication() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof DaemonApplication);
		assertSame(app, DaemonApplication.mContext);
		assertTrue(DaemonApplication.isUIProcess());
	}
}
