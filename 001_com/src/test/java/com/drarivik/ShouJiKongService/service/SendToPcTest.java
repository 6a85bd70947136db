package com.drarivik.ShouJiKongService.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.ShouJiKongService.transfer.business.KFileServiceHandler;
import com.norlelio.KmqClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pcpeer.PcPeer;

/**
 * Wi-Fi send-to-PC against the PC stand-in on 127.0.0.1: discovery finds the PC, and a file goes
 * over KMQ's file_service and lands in the PC's receive folder.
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

	@Test
	public void fileGoesToThePc() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[100000]);
		out.close();
		KFileServiceHandler files = KFileServiceHandler.getDeviceName();
		assertTrue(files.startService("127.0.0.1"));
		String dir = files.startTransfer("seq-1", 1, 0, photo.length(), "", null, 0);
		assertEquals(pc.receiveDir.getAbsolutePath() + "/", dir);
		assertEquals(KmqClient.KMQ_RESULT.OK, files.sendFile(photo.getPath(), dir + "IMG_1.jpg"));
		assertEquals(100000, new File(pc.receiveDir, "IMG_1.jpg").length());
		assertTrue(files.endTransfer("seq-1", 1, 1, 0, 0, photo.length(), photo.length(), 0, ""));
		files.getDeviceIdentify();
		ShadowLooper.idleMainLooper();
	}
}
