package com.drarivik.ShouJiKongService.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarivik.ShouJiKongService.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import pcpeer.PcPeer;

/**
 * Wi-Fi send-to-PC from the app's start against the PC stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToPcTest {
	static {
		// The app binds its transfer and discovery services in onCreate: let Robolectric bind the real ones.
		System.setProperty("robolectric.bindRealServices", "true");
	}

	private PcPeer pc;

	@Before
	public void startPc() throws Exception {
		System.setProperty("discovery.broadcast", "127.0.0.1");
		pc = new PcPeer("PC-7", "DeskPC", new File(RuntimeEnvironment.getApplication().getCacheDir(), "pc-inbox"));
		pc.start(20000);
	}

	@After
	public void stopPc() {
		pc.stop();
	}

	/** The launcher screen's scan finds the PC through the discovery service. */
	@Test
	public void mainActivityDiscoversThePc() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		activity.findViewById(R.id.button_start).performClick();
		activity.findViewById(R.id.btn_update).performClick();
		for (int i = 0; i < 200 && activity.mScanResultList.isEmpty(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertFalse(activity.mScanResultList.isEmpty());
		assertEquals("PC-7", activity.mScanResultList.get(0).getIdentity());
		assertEquals("DeskPC", activity.mScanResultList.get(0).getDevName());
	}
}
