package com.drarivik.transfer.common.fastpass.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivik.event.callback.CallbackHolder;
import com.drarivik.event.callback.EventCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A fast-pass report sends the values its caller set, under its event name, to the registered
 * event callback.
 */
@RunWith(RobolectricTestRunner.class)
public class FastPassReportTest {

	@After
	public void clearCallback() {
		CallbackHolder.setCallback(null);
	}

	@Test
	public void contactReportReachesTheEventCallback() throws Exception {
		final String[] event = new String[2];
		final CountDownLatch done = new CountDownLatch(1);
		CallbackHolder.setCallback(new EventCallback() {
			@Override
			public void onEvent(String eventData, String eventType) {
				event[0] = eventData;
				event[1] = eventType;
				done.countDown();
			}
		});
		ContactReport report = new ContactReport();
		report.setPopType(true);
		report.setAction(3);
		report.send();

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("mobile_m_fastpass_contact", event[1]);
		assertTrue(event[0], event[0].equals("poptype=1&action=3") || event[0].equals("action=3&poptype=1"));
	}
}
