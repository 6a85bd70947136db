package com.drarivik.transfer.transfer.transdata.sendrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.LooperWait;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.kmq.AsyncCmdThread;
import com.drarivik.transfer.kmq.KmqClientStub;
import com.drarivik.transfer.kmq.ResponseCallback;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog.ActionDialog;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog.DialogListener;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.norlelio.KmqLink;
import com.norlelio.ShadowKmqClient;
import com.norlelio.ShadowKmqServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import pcpeer.PcPeer;
import server.transferpeer.TransferPeer;

/**
 * Sending: files chosen in the picker are offered to the connected device (the PC stand-in on
 * 127.0.0.1), which allows them; the send screen then sends them, they land there and the
 * transfer service announces the progress and the end. A PC is then offered trust; a finished send
 * closed with the send screen's finish button is recorded in the send history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norlelio", shadows = {ShadowKmqClient.class, ShadowKmqServer.class})
public class SendFileTest {
	static {
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** Only this class's app binds the real services: later tests' apps start none of them. */
	@AfterClass
	public static void bindStubServicesAgain() {
		System.clearProperty("robolectric.bindRealServices");
	}

	private PcPeer pc;

	@Before
	public void startPc() throws Exception {
		pc = new PcPeer("PC-9", "DeskPC", new File(RuntimeEnvironment.getApplication().getCacheDir(), "pc-inbox"));
		pc.start(20000);
	}

	@After
	public void stopPc() {
		pc.stop();
	}

	@Test
	public void chosenFilesLandOnThePeer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "IMG_0101.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[200000]);
		out.close();
		// What connecting to the device stores.
		TransferDevicePreferences.setLastDevice("PC-9", "DeskPC", "127.0.0.1", "", "pc", "1");
		TransferData chosen = new TransferData();
		ImageBean image = new ImageBean();
		image.setPath(photo.getPath());
		image.setDisplayName(photo.getName());
		image.setSize(photo.length());
		chosen.addImage(image);
		TransferDataHelper.getInstance().setSelectedInfo(chosen);
		assertTrue(TransferDataHelper.getInstance().requestSendFile());

		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = LooperWait.nextStarted();
		}
		assertEquals(KSendFileActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(KSendFileActivity.class, next).setup();
		String landed = null;
		for (int i = 0; i < 300 && landed == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			synchronized (pc.files) {
				for (String f : pc.files) {
					landed = f.endsWith(photo.getName()) ? f : landed;
				}
			}
		}
		assertEquals(photo.length(), new File(landed).length());
		boolean finished = false;
		int progress = 0;
		for (int i = 0; i < 300 && !finished; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				finished |= "com.drarivik.transfer.KTransferService.FINISHED".equals(sent.getAction());
				if ("com.drarivik.transfer.KTransferService.UPDATE".equals(sent.getAction())) {
					progress = Math.max(progress, sent.getIntExtra("progress", 0));
				}
			}
		}
		assertTrue(finished);
		// The send screen's progress, as the transfer service reports it.
		assertEquals(100, progress);

		// Sent to a PC not trusted yet: the prompt shows the PC's name and nothing else but its
		// buttons; confirming stores the PC as trusted under its name.
		for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(IdRes.subMessage) == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(Arrays.asList("DeskPC"), texts(prompt.getWindow().getDecorView(), new ArrayList<String>()));
		prompt.findViewById(IdRes.confirmButton).performClick();
		TrustDeviceBean trusted = null;
		for (int i = 0; i < 300 && trusted == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			trusted = TrustDeviceProcessor.findByIdentity(app, "PC-9");
		}
		assertTrue(trusted.isTrust());
		assertEquals("DeskPC", trusted.getDevName());
	}

	/** An app sent to the PC: the transfer's start tells the PC the app's size. */
	@Test
	public void sentAppIsAnnouncedWithItsSize() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "game.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[120000]);
		out.close();
		TransferDevicePreferences.setLastDevice("PC-9", "DeskPC", "127.0.0.1", "", "pc", "1");
		TransferData chosen = new TransferData();
		AppBean game = new AppBean();
		game.setPath(apk.getPath());
		game.setDisplayName("Game");
		game.setPackageName("com.example.game");
		game.setSize(apk.length());
		chosen.addApp(game);
		TransferDataHelper.getInstance().setSelectedInfo(chosen);
		assertTrue(TransferDataHelper.getInstance().requestSendFile());
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = LooperWait.nextStarted();
		}
		Robolectric.buildActivity(KSendFileActivity.class, next).setup();
		JSONObject announced = null;
		for (int i = 0; i < 300 && announced == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			synchronized (pc.commands) {
				for (String command : pc.commands) {
					JSONObject request = new JSONObject(command);
					announced = "START_TRANSFER".equals(request.optString("cmd"))
							? request.getJSONObject("data").getJSONArray("appData").getJSONObject(0) : announced;
				}
			}
		}
		assertEquals("game.apk", announced.getString("title"));
		assertEquals(apk.length(), announced.getLong("size"));
	}

	/** The texts a view tree shows, its buttons' left out. */
	private static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView && !(view instanceof Button) && view.getVisibility() == View.VISIBLE) {
			found.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	/**
	 * The same with another phone (stand-in) as the device: a photo and a song both land there; the
	 * finish button records the send in the send history.
	 */
	@Test
	public void chosenFilesLandOnAPhone() throws Exception {
		pc.stop();
		// The PC's KMQ port is let go only once its accept thread wakes up: the phone binds it after.
		assertTrue(LooperWait.awaitClosed(KmqLink.port()));
		TransferPeer phone = new TransferPeer("PEER-2", "PeerPhone")
				.receive(new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone-inbox"));
		Application app = RuntimeEnvironment.getApplication();
		TransferDevicePreferences.setLastDevice("PEER-2", "PeerPhone", "127.0.0.1", "", "phone", "1");
		TransferData chosen = new TransferData();
		ImageBean image = new ImageBean();
		MusicBean song = new MusicBean();
		chosen.addImage(image);
		chosen.addMusic(song);
		for (com.drarivik.transfer.transfer.global.bean.MediaBean bean : new com.drarivik.transfer.transfer.global.bean.MediaBean[] {image, song}) {
			File file = new File(app.getCacheDir(), bean == image ? "IMG_0102.jpg" : "song.mp3");
			FileOutputStream out = new FileOutputStream(file);
			out.write(new byte[bean == image ? 70000 : 90000]);
			out.close();
			bean.setPath(file.getPath());
			bean.setDisplayName(file.getName());
			bean.setSize(file.length());
		}
		TransferDataHelper.getInstance().setSelectedInfo(chosen);
		assertTrue(TransferDataHelper.getInstance().requestSendFile());
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = LooperWait.nextStarted();
		}
		KSendFileActivity screen = Robolectric.buildActivity(KSendFileActivity.class, next).setup().get();
		for (int i = 0; i < 300 && phone.received.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		phone.stop();
		assertEquals(2, phone.received.size());
		for (String landed : phone.received) {
			assertEquals(landed.endsWith(".jpg") ? 70000 : 90000, new File(landed).length());
		}

		boolean finished = false;
		for (int i = 0; i < 300 && !finished; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				finished |= "com.drarivik.transfer.KTransferService.FINISHED".equals(sent.getAction());
			}
		}
		screen.findViewById(IdRes.btn_cancel).performClick();
		Cursor sent = HistoryDbHelper.getInstance(app).query3("send_history_list",
				new String[] {"num_of_image", "num_of_audio"}, "dev_name=?", new String[] {"PeerPhone"});
		assertEquals(1, sent.getCount());
		sent.moveToFirst();
		assertEquals(1, sent.getInt(0));
		assertEquals(1, sent.getInt(1));
		sent.close();
	}

	/** Two commands queued at once for a device are sent by one worker thread, not by two racing ones. */
	@Test
	public void quickCommandsShareOneWorker() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ResponseCallback ignored = new ResponseCallback() {
			public void onResponse(String response) {
			}
		};
		for (int i = 0; i < 10; i++) {
			KmqClientStub stub = new KmqClientStub("cmd_service");
			stub.enqueueCmd("127.0.0.3", "{\"cmd\":\"PING\"}", false, ignored);
			stub.enqueueCmd("127.0.0.3", "{\"cmd\":\"PING\"}", false, ignored);
		}
		int workers = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			workers += thread instanceof AsyncCmdThread && !before.contains(thread) ? 1 : 0;
		}
		assertEquals(10, workers);
	}

	/** Confirming the trust prompt answers confirm only: it is not also taken as a cancel. */
	@Test
	public void trustPromptConfirmIsNotACancel() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> answers = new ArrayList<String>();
		ActionDialog.show(screen, "DeskPC", new DialogListener() {
			public void onCancelled() {
				answers.add("cancel");
			}

			public void onConfirm() {
				answers.add("confirm");
			}

			public void onRetry() {
				answers.add("retry");
			}
		});
		ShadowDialog.getLatestDialog().findViewById(IdRes.confirmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("confirm"), answers);
	}
}
