package com.drarivik.transfer.transfer.mainactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.drarivik.LooperWait;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.connection.ServiceManager2;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.ui.KSendHistoryFileActivity;
import com.drarivik.transfer.transfer.mainactivities.localmedia.service.LocalMediaService;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.norlelio.KmqLink;
import com.norlelio.ShadowKmqServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import server.transferpeer.TransferPeer;

/**
 * Receiving: a peer phone (stand-in) offers a photo, then a song, to the receiving server the app
 * binds at its start; each time the accept dialog opens, the user allows, the receive screen
 * shows the receive, the file lands in its category's folder and the session is recorded in the
 * receive history. While the phone is off the network (here: the user away from the app), the
 * receive shows as a notification.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the peer's package is instrumented too): ServiceManager2 keeps the app's
// bound services in a static, which a sandbox shared with an earlier test's app would carry over.
@Config(instrumentedPackages = {"com.norlelio", "server.transferpeer"}, shadows = ShadowKmqServer.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReceiveFileTest {
	private TransferPeer peer;

	/**
	 * The app starts lazily (on first use) after this: with real services, its KMQ server and the
	 * peer's client meeting on a port of their own, and while the peer holds UDP 55432, so the
	 * app's ping responder (which never lets go of it) stays off it.
	 */
	@Before
	public void startPeer() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		System.setProperty("kmq.server.port", "3897");
		System.setProperty("kmq.port", "3897");
		peer = new TransferPeer("PEER-7", "PeerPhone").start(20000);
	}

	@After
	public void stopPeer() {
		peer.stop();
		System.clearProperty("robolectric.bindRealServices");
		System.clearProperty("kmq.server.port");
		System.clearProperty("kmq.port");
	}

	@Test
	public void allowedOffersAreReceivedRecordedAndNoticed() throws Exception {
		Application app = startReceiving();
		// The media service the app starts, which sets up the transfer notifier.
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (LocalMediaService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(LocalMediaService.class, started).create();
			}
		}
		ActivityController<KRecvFileActivity> screen = null;
		File[] files = {new File(app.getCacheDir(), "IMG_0202.jpg"), new File(app.getCacheDir(), "song.mp3")};
		for (File file : files) {
			FileOutputStream out = new FileOutputStream(file);
			out.write(new byte[file == files[0] ? 150000 : 90000]);
			out.close();
			final String[] answer = new String[1];
			Thread sender = offer(peer, file, file == files[0] ? "image" : "audio", answer);

			Intent dialog = nextActivity(app);
			assertEquals(ServerAcceptFilesDlgActivity.class.getName(), dialog.getComponent().getClassName());
			assertEquals("PeerPhone", dialog.getStringExtra("devName"));
			ServerAcceptFilesDlgActivity dlg = Robolectric.buildActivity(ServerAcceptFilesDlgActivity.class, dialog).setup().get();
			dlg.findViewById(ViewIds.btnAllow).performClick();
			Intent recv = nextActivity(app);
			assertEquals(KRecvFileActivity.class.getName(), recv.getComponent().getClassName());
			if (screen == null) {
				screen = Robolectric.buildActivity(KRecvFileActivity.class, recv).setup();
			} else {
				// The second receive: the user leaves the app while it runs, and the phone's network
				// goes (the peer stays reachable on this machine).
				screen.newIntent(recv).pause().stop();
				home.pause().stop();
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			for (int i = 0; i < 300 && sender.isAlive(); i++) {
				idle();
			}
			assertEquals("allow", answer[0]);
		}
		String dir = Environment.getExternalStorageDirectory() + "/文件快传接收到的文件/";
		assertEquals(files[0].length(), new File(dir + "图片/" + files[0].getName()).length());
		assertEquals(files[1].length(), new File(dir + "音乐/" + files[1].getName()).length());

		int recorded = 0;
		for (int i = 0; i < 200 && recorded < 2; i++) {
			idle();
			Cursor c = HistoryDbHelper.getInstance(app).query3("recv_history_list", null, "dev_name=?", new String[] {"PeerPhone"});
			recorded = c.getCount();
			c.close();
		}
		assertEquals(2, recorded);
		// The receive screen names the sender and, once the receive ends, counts what it received.
		TextView suffix = (TextView) screen.get().findViewById(ViewIds.txtNumSuffix);
		assertTrue(LooperWait.await(() -> suffix.getText().length() > 0));
		assertEquals("Files from PeerPhone", ((TextView) screen.get().findViewById(ViewIds.txtTitle)).getText().toString());
		assertEquals("1 files received", ((TextView) screen.get().findViewById(ViewIds.txtNumData)).getText() + suffix.getText().toString());
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
	}

	/**
	 * The sender has started sending two photos; the user cancels the receive and confirms. The
	 * server then answers the sender's next file with "stop".
	 */
	@Test
	@Config(instrumentedPackages = "com.drarivik.transfer.kmq") // a sandbox and server port of its own
	public void cancelledReceiveStopsTheSender() throws Exception {
		System.setProperty("kmq.server.port", "3899");
		System.setProperty("kmq.port", "3899");
		Application app = startReceiving();
		ActivityController<KRecvFileActivity> screen = Robolectric.buildActivity(KRecvFileActivity.class,
				KRecvFileActivity.getStartIntent(app, KRecvFileActivity.FROM_OTHER)).setup();
		KmqLink.Client sender = new KmqLink.Client();
		sender.startService("127.0.0.1", "file_service");
		JSONObject data = new JSONObject().put("devName", "PeerPhone").put("devIdentify", "PEER-7").put("version", 2)
				.put("numOfImage", 2).put("numOfFile", 2).put("totalSize", 2000);
		JSONObject request = new JSONObject().put("seq", "1").put("act", "request").put("cmd", "START_TRANSFER").put("data", data);
		assertEquals("ok", new JSONObject(sender.sendCmd(request.toString())).getJSONObject("data").getString("result"));
		idle();
		screen.get().findViewById(ViewIds.btnCancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(IdRes.leftButton).performClick();
		data.put("index", 1).put("fileName", "IMG_0001.jpg").put("fileType", "image").put("fileSize", 1000);
		request.put("seq", "2").put("cmd", "CHECK_TRANSFER_FILE");
		assertEquals("stop", new JSONObject(sender.sendCmd(request.toString())).getJSONObject("data").getString("result"));
		sender.stopService("file_service");
	}

	/** A screen of the app, open while it receives. */
	static ActivityController<KSendHistoryFileActivity> home;

	/** Mounted storage with room, and the app started with its receiving server bound. */
	static Application startReceiving() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		Application app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(KSendHistoryFileActivity.class).setup();
		for (int i = 0; i < 100 && ServiceManager2.getInstance().requestServer(null) == null; i++) {
			idle();
		}
		return app;
	}

	/** The peer offers the file on a thread of its own; its answer lands in answer[0]. */
	static Thread offer(TransferPeer peer, File photo, String category, String[] answer) {
		Thread sender = new Thread(() -> {
			try {
				answer[0] = peer.offer(photo, category, 15000);
			} catch (Exception e) {
				answer[0] = e.toString();
			}
		});
		sender.start();
		return sender;
	}

	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	static Intent nextActivity(Application app) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			idle();
			next = LooperWait.nextStarted();
		}
		assertNotNull(next);
		return next;
	}
}
