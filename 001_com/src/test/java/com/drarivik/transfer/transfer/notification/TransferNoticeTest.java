package com.drarivik.transfer.transfer.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.drarivik.transfer.transfer.mainactivities.localmedia.service.LocalMediaService;
import com.drarivik.transfer.transfer.transdata.control.TransferController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Notices: with the media service started as the app starts it, a transfer that ends while the
 * phone is off the network (not while it is on it) is announced by a notice that opens the transfer screen (an immutable
 * PendingIntent, as the app's target SDK requires).
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the notifier singleton keeps the first Application it met, and an earlier test's media service builds it.
@Config(instrumentedPackages = "com.drarivik.transfer.transfer.notification")
public class TransferNoticeTest {
	@Test
	public void finishedTransferIsNoticed() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (LocalMediaService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(LocalMediaService.class, started).create();
			}
		}
		Intent finished = new Intent("com.drarivik.transfer.ACTION_TRANSFER_FINISH")
				.putExtra("extra_server_device_name", "DeskPC").putExtra("extra_send_files_count", 2)
				.putExtra("extra_is_send_file", true);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// On the network, the finish clears the transfer notice instead.
		app.sendBroadcast(finished);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notices).getAllNotifications().size());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(finished);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertNotNull(notice.contentIntent);
		// Android 12+ refuses a PendingIntent that states neither mutability.
		assertTrue(notice.contentIntent.isImmutable());
	}

	/**
	 * The search screen's no-Wi-Fi prompt, shown over its connect-failed dialog, closes again when
	 * the screen hides it.
	 */
	@Test
	public void promptShownOverAnotherDialogCanBeHidden() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TransferController prompts = new TransferController(screen);
		prompts.getNotifier().showDialog(screen, 3);
		shadowOf(Looper.getMainLooper()).idle();
		prompts.showPrompt(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		prompts.hidePrompt();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
