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
 * confirm dialog removes it from the list and the database; the phone's trust choice for a device
 * the PC stored keeps the model the list shows.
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

	@Test
	public void phoneTrustChoiceKeepsTheModelThePcStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// The PC's setTrustInfo stores the device, then the send screen's trust choice binds it.
		TrustDeviceProcessor.saveTrustDevice(app, true, "PC-3", "m3", "StudyPC", "notebook", "Slate", now, 604800L, 1, 2);
		TrustDeviceProcessor.bindTrustDevice(app, true, "PC-3", "StudyPC", "127.0.0.1", "", "StudyPC", now, 604800L, 2, 2);

		String model = null;
		try {
			KTrustDeviceActivity activity = Robolectric.buildActivity(KTrustDeviceActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(IdRes.list_view);
			for (int i = 0; i < 200 && model == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				for (int r = 0; r < list.getAdapter().getCount(); r++) {
					android.view.View row = list.getAdapter().getView(r, null, list);
					if ("StudyPC".equals(((TextView) row.findViewById(ViewIds.deviceName)).getText().toString())) {
						model = ((TextView) row.findViewById(ViewIds.deviceModel)).getText().toString();
					}
				}
			}
		} finally {
			// The database outlives the test in this sandbox: leave only what the other test stores.
			TrustDeviceProcessor.deleteById(app, TrustDeviceProcessor.findByIdentity(app, "PC-3").getId());
		}
		assertEquals("Slate", model);
	}

	private static void waitForCount(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}
}
