package com.drarivik.AccessibilityService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The accessibility auto-install: a downloaded APK brings the offer to turn it on; the user goes
 * to the accessibility settings, and once the system has connected the service the waiting APK
 * goes to the package installer (whose buttons the service then presses).
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the offer's and the service's statics outlive the test.
@Config(instrumentedPackages = "com.drarivik.AccessibilityService")
public class AutoInstallTest {

	@Test
	public void turningTheServiceOnInstallsTheWaitingApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
		File apk = new File(app.getFilesDir(), "notes.apk");
		AutoInstallConfirmActivity.setIsShowing(false);

		AppInstallHelper.startInstall(apk.getAbsolutePath(), "com.example.notes");
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoInstallConfirmActivity.class.getName(), offer.getComponent().getClassName());
		Robolectric.buildActivity(AutoInstallConfirmActivity.class, offer).setup();
		ShadowDialog.getLatestDialog().findViewById(IdRes.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// The user turns the service on; the system lists it and connects it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				new ComponentName(app, MarketAccessibilityService.class).flattenToString());
		assertTrue(MarketAccessibilityService.isAccessibilitySettingsOn(app));
		Robolectric.setupService(MarketAccessibilityService.class).onServiceConnected();
		Intent install = shadowOf(app).getNextStartedActivity();
		while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The next download installs without asking again.
		assertTrue(!MarketAccessibilityService.isCanShowAutoInstallConfirmDlg(app));
	}
}
