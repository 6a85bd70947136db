package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.PathTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings page (page 10 of the main menu): switching the push and delete-APK toggles stores
 * the new choice, and the page opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {

	private static SettingActivity open() {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(10, 1, null, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void togglesAreStoredAndShownAgain() {
		boolean push = AppConfig.isPushNotification();
		boolean deleteApk = AppConfig.isDeleteApkAfterSetup();
		SettingActivity page = open();
		((CompoundButton) page.findViewById(IdRes.push_toggle)).toggle();
		((CompoundButton) page.findViewById(IdRes.delete_apk_toggle)).toggle();
		assertEquals(!push, AppConfig.isPushNotification());
		assertEquals(!deleteApk, AppConfig.isDeleteApkAfterSetup());

		SettingActivity again = open();
		assertEquals(!push, ((CompoundButton) again.findViewById(IdRes.push_toggle)).isChecked());
		assertEquals(!deleteApk, ((CompoundButton) again.findViewById(IdRes.delete_apk_toggle)).isChecked());
	}
}
