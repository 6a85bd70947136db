package com.drarivik.transfer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.core.bean.LanDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.transferpeer.TransferPeer;

/**
 * Device search: the discovery service broadcasts on 127.0.0.1, a peer phone (stand-in) answers
 * through the handshake, and the service lists it and announces it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KApplication.class)
public class DeviceSearchTest {
	private TransferPeer peer;

	@Before
	public void startPeer() throws Exception {
		System.setProperty("discovery.broadcast", "127.0.0.1");
		peer = new TransferPeer("PEER-1", "PeerPhone").start(20000);
	}

	@After
	public void stopPeer() {
		peer.stop();
	}

	@Test
	public void searchFindsPeer() throws Exception {
		KDiscoveryService service = Robolectric.buildService(KDiscoveryService.class).create().get();
		IDiscoveryService binder = (IDiscoveryService) service.onBind(new Intent());
		binder.startDiscovery();
		LanDeviceInfo found = null;
		for (int i = 0; i < 300 && (found == null || !announced() || peer.lastReply == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			found = binder.getDevice("PEER-1");
		}
		assertNotNull(found);
		assertEquals("PeerPhone", found.getHostName());
		assertTrue(announced());
		assertTrue(peer.lastReply.contains("\"status\":\"ok\""));
		binder.stopDiscovery();
	}

	@Test
	public void foundPeerKeepsItsModelInAnIntent() throws Exception {
		KDiscoveryService service = Robolectric.buildService(KDiscoveryService.class).create().get();
		IDiscoveryService binder = (IDiscoveryService) service.onBind(new Intent());
		binder.startDiscovery();
		LanDeviceInfo found = null;
		for (int i = 0; i < 300 && found == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			found = binder.getDevice("PEER-1");
		}
		binder.stopDiscovery();
		assertNotNull(found);
		// the bind-recommend notification hands the device over as an Intent extra
		Parcel parcel = Parcel.obtain();
		new Intent().putExtra("data", found).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent passed = Intent.CREATOR.createFromParcel(parcel);
		passed.setExtrasClassLoader(LanDeviceInfo.class.getClassLoader());
		LanDeviceInfo device = passed.getParcelableExtra("data");
		assertEquals("PeerModel", device.getDeviceModel());
		assertEquals("02:00:00:00:00:02", device.getMacAddress());
	}

	private static boolean announced() {
		boolean announced = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			announced |= KDiscoveryService.ACTION_DISCOVERY_DEVICE_FOUND.equals(sent.getAction())
					&& "PEER-1".equals(sent.getStringExtra(KDiscoveryService.TAG_IDENTITY));
		}
		return announced;
	}
}
