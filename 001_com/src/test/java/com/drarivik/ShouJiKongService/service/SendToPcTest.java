package com.drarivik.ShouJiKongService.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import pcpeer.PcPeer;

/**
 * Wi-Fi send-to-PC against the PC stand-in on 127.0.0.1: discovery finds the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToPcTest {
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

	@Test
	public void discoveryFindsThePc() throws Exception {
		KDiscoveryService service = Robolectric.buildService(KDiscoveryService.class).create().get();
		KDiscoveryBinder binder = (KDiscoveryBinder) service.onBind(new Intent());
		binder.startDiscovery();
		LanDeviceInfo found = null;
		for (int i = 0; i < 100 && found == null; i++) {
			Thread.sleep(50);
			found = binder.getDevice("PC-7");
		}
		assertNotNull(found);
		assertEquals("DeskPC", found.getDevName());
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		boolean announced = false;
		for (Intent intent : sent) {
			announced |= "com.drarivik.ShouJiKongService.DISCOVERY_DEVICE_FOUND".equals(intent.getAction())
					&& "PC-7".equals(intent.getStringExtra("identity"));
		}
		assertTrue(announced);
		binder.stopDiscovery();
	}
}
