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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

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

	/** A client reading the found devices while a new search round starts reads them to the end. */
	@Test
	public void deviceListStaysWhole() throws Exception {
		KDiscoveryService service = Robolectric.buildService(KDiscoveryService.class).create().get();
		IDiscoveryService binder = (IDiscoveryService) service.onBind(new Intent());
		binder.startDiscovery();
		for (int i = 0; i < 300 && binder.getDevice("PEER-1") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		int read = 0;
		for (LanDeviceInfo device : binder.getDeviceList()) {
			binder.startDiscovery();
			read++;
		}
		binder.stopDiscovery();
		assertEquals(1, read);
	}

	/** A peer whose introduction reaches the listener in two pieces is listed and answered too. */
	@Test
	public void handshakeInPiecesFindsPeer() throws Exception {
		KDiscoveryService service = Robolectric.buildService(KDiscoveryService.class).create().get();
		IDiscoveryService binder = (IDiscoveryService) service.onBind(new Intent());
		binder.startDiscovery();
		for (int i = 0; i < 300 && binder.getDevice("PEER-1") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		byte[] hello = new JSONObject().put("index", 1).put("identity", "PEER-3").put("to", "").put("devName", "SlowPhone")
				.put("devCategory", "phone").put("devType", "android").put("appVersion", "1").put("kmqVersion", "1.1")
				.put("devModel", "PeerModel").put("status", "idle").put("mac", "02:00:00:00:00:03").put("ip", "127.0.0.2")
				.toString().getBytes("UTF-8");
		String reply = "";
		try (Socket s = new Socket()) {
			s.bind(new InetSocketAddress("127.0.0.2", 0));
			s.connect(new InetSocketAddress("127.0.0.1", service.mLastPort), 2000);
			s.setSoTimeout(3000);
			OutputStream out = s.getOutputStream();
			out.write(hello, 0, hello.length / 2);
			out.flush();
			Thread.sleep(300);
			out.write(hello, hello.length / 2, hello.length - hello.length / 2);
			out.flush();
			byte[] buf = new byte[1024];
			int n = s.getInputStream().read(buf);
			reply = n > 0 ? new String(buf, 0, n, "UTF-8") : reply;
		}
		assertTrue(reply.contains("\"status\":\"ok\""));
		assertEquals("SlowPhone", binder.getDevice("PEER-3").getHostName());
		binder.stopDiscovery();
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
