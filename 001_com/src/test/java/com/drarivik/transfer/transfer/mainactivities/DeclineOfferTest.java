package com.drarivik.transfer.transfer.mainactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.connection.ServiceManager2;
import com.drarivik.transfer.transfer.mainactivities.history.ui.KSendHistoryFileActivity;
import com.norlelio.ShadowKmqServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(KSendHistoryFileActivity.class).setup();
		for (int i = 0; i < 100 && ServiceManager2.getInstance().requestServer(null) == null; i++) {
			idle();
		}
		File photo = new File(app.getCacheDir(), "IMG_0303.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[1000]);
		out.close();

		String[] answer = new String[1];
		Thread sender = offer(photo, answer);
		denyIn(nextActivity(app));
		for (int i = 0; i < 300 && sender.isAlive(); i++) idle();
		assertEquals("deny", answer[0]);
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/文件快传接收到的文件/图片/" + photo.getName()).exists());

		sender = offer(photo, answer);
		denyIn(nextActivity(app));
		for (int i = 0; i < 300 && sender.isAlive(); i++) idle();
		assertEquals("deny", answer[0]);
	}

	private Thread offer(File photo, String[] answer) {
		Thread sender = new Thread(() -> {
			try {
				answer[0] = peer.offer(photo, "image", 15000);
			} catch (Exception e) {
				answer[0] = e.toString();
			}
		});
		sender.start();
		return sender;
	}

	private static void denyIn(Intent dialog) {
		assertEquals(ServerAcceptFilesDlgActivity.class.getName(), dialog.getComponent().getClassName());
		Robolectric.buildActivity(ServerAcceptFilesDlgActivity.class, dialog).setup().get()
				.findViewById(ViewIds.btnDeny).performClick();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	private static Intent nextActivity(Application app) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}
}
