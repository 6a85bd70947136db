package com.drarivik.transfer.transfer.mainactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.drarivik.transfer.ViewIds;
import com.norlelio.ShadowKmqServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import server.transferpeer.TransferPeer;

/**
 * Declining: a peer phone (stand-in) offers a photo, the accept dialog opens, the user denies;
 * the peer is refused and nothing is stored. The peer's next offer raises the dialog again.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (see ReceiveFileTest): the receiver package's singleton starts afresh.
@Config(instrumentedPackages = {"com.norlelio", "server.transferpeer", "com.drarivik.transfer.kmq.receiver"},
		shadows = ShadowKmqServer.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeclineOfferTest {
	private TransferPeer peer;

	@Before
	public void startPeer() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		System.setProperty("kmq.server.port", "3898");
		System.setProperty("kmq.port", "3898");
		peer = new TransferPeer("PEER-8", "PeerPhone").start(30000);
	}

	@After
	public void stopPeer() {
		peer.stop();
		System.clearProperty("robolectric.bindRealServices");
		System.clearProperty("kmq.server.port");
		System.clearProperty("kmq.port");
	}

	@Test
	public void deniedOfferIsRefusedAndNextOfferAsksAgain() throws Exception {
		Application app = ReceiveFileTest.startReceiving();
		File photo = new File(app.getCacheDir(), "IMG_0303.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[1000]);
		out.close();

		String[] answer = new String[1];
		Thread sender = ReceiveFileTest.offer(peer, photo, "image", answer);
		denyIn(ReceiveFileTest.nextActivity(app));
		for (int i = 0; i < 300 && sender.isAlive(); i++) ReceiveFileTest.idle();
		assertEquals("deny", answer[0]);
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/文件快传接收到的文件/图片/" + photo.getName()).exists());

		sender = ReceiveFileTest.offer(peer, photo, "image", answer);
		denyIn(ReceiveFileTest.nextActivity(app));
		for (int i = 0; i < 300 && sender.isAlive(); i++) ReceiveFileTest.idle();
		assertEquals("deny", answer[0]);
	}

	private static void denyIn(Intent dialog) {
		assertEquals(ServerAcceptFilesDlgActivity.class.getName(), dialog.getComponent().getClassName());
		Robolectric.buildActivity(ServerAcceptFilesDlgActivity.class, dialog).setup().get()
				.findViewById(ViewIds.btnDeny).performClick();
	}
}
