package com.drarivik.ShouJiKong.AppTime.boardcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's DateChangedReceiver tells the app-time listeners about a new day, once per
 * listener, and ignores other actions.
 */
@RunWith(RobolectricTestRunner.class)
public class DateChangedReceiverTest {
	private int days;

	@Test
	public void dateChangeReachesEachListenerOnce() {
		Application app = RuntimeEnvironment.getApplication();
		DateChangedListener listener = new DateChangedListener() {
			@Override
			public void onDateChanged() {
				days++;
			}
		};
		DateChangedReceiver.addScreenEventListener(listener);
		DateChangedReceiver.addScreenEventListener(listener);
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED).setPackage(app.getPackageName()));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		DateChangedReceiver.removeScreenEventListener(listener);
		assertEquals(1, days);
	}
}
