package com.drarivik.transfer.transfer.mainactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Trusted devices: the screen lists the stored devices, and deleting one through its row's
 * confirm dialog removes it from the list and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustDeviceTest {
	@Test
	public void listsAndDeletesTrustedDevices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		TrustDeviceProcessor.saveTrustDevice(app, true, "PC-1", "m1", "DeskPC", "pc", "Tower", now, 604800L, 1, 2);
		TrustDeviceProcessor.saveTrustDevice(app, true, "PC-2", "m2", "LapPC", "notebook", "Slim", now, 604800L, 1, 2);

		KTrustDeviceActivity activity = Robolectric.buildActivity(KTrustDeviceActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(IdRes.list_view);
		waitForCount(list, 2);

		android.view.View row = list.getAdapter().getView(0, null, list);
		String shown = ((TextView) row.findViewById(ViewIds.deviceName)).getText().toString();
		row.findViewById(ViewIds.deleteButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.confirmButton).performClick();
		waitForCount(list, 1);

		String deleted = "DeskPC".equals(shown) ? "PC-1" : "PC-2";
		String kept = "DeskPC".equals(shown) ? "PC-2" : "PC-1";
		assertNull(TrustDeviceProcessor.findByIdentity(app, deleted));
		assertNotNull(TrustDeviceProcessor.findByIdentity(app, kept));
	}

	private static void waitForCount(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}
}
