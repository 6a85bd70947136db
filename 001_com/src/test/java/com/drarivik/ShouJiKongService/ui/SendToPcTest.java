package com.drarivik.ShouJiKongService.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.LooperWait;
import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.transfer.business.TrustDeviceManager;
import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.localmedia.image.ui.PreviewMediaSelectActivity;
import com.drarivik.pcservice.PcServiceDispatcher;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.norlelio.ShadowKmqClient;
import com.norlelio.ShadowKmqServer;

import pcpeer.PcPeer;

/**
 * Wi-Fi send-to-PC from the app's start against the PC stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the PC stand-in's package listed too), so the app's singletons start fresh here.
@Config(instrumentedPackages = {"com.norlelio", "pcpeer"}, shadows = {ShadowKmqClient.class, ShadowKmqServer.class})
public class SendToPcTest {
	static {
		// The app binds its transfer and discovery services in onCreate: let Robolectric bind the real ones.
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

	/** A scanned QR text pairs with the PC and opens the media picker; one for a PC that does not answer shows the fail screen. */
	@Test
	public void qrTextPairsAndBadOneFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x00ffffff;
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);

		KZBarQRScanActivity scan = Robolectric.buildActivity(KZBarQRScanActivity.class).setup().get();
		scan.handleDecode(pc.qrText());
		Intent next = waitForStart(app);
		assertEquals(PreviewMediaSelectActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(scan.isFinishing());

		KZBarQRScanActivity bad = Robolectric.buildActivity(KZBarQRScanActivity.class).setup().get();
		bad.handleDecode(pc.qrText().replace("ip1=7f000001", "ip1=7f0000fe"));
		next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			next = LooperWait.nextStarted();
			Thread.sleep(25);
		}
		assertEquals(QrScanFailActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Photos handed on by the media picker are sent to the PC with progress and land there. */
	@Test
	public void pickedPhotosLandOnThePc() throws Exception {
		File photo = photo("IMG_0001.jpg");
		KTransferActivity activity = sendToPc(photo);
		assertEquals(photo.length(), new File(pc.receiveDir, photo.getName()).length());
		assertEquals(TransferFileBean.STATE.DONE, KApplication.getTransferFileList().get(0).getState());
		assertEquals(100, activity.mBinder.getProgress());
	}

	/** A PC the PC service trusts is listed among the trusted PCs; a finished send is listed in the history screen. */
	@Test
	public void historyAndTrustedPcsAreListed() throws Exception {
		// Pairing: the PC service stores the PC as trusted.
		assertTrue(PcServiceDispatcher.getInstance().setTrustInfo(new JSONObject().put("devIdentity", "PC-7")
				.put("devName", "DeskPC").put("devMac", "00:00:00:00:00:01").put("devCategory", "pc").put("devModel", "M1")));
		KTransferActivity sending = sendToPc(photo("IMG_0002.jpg"));
		sending.findViewById(R.id.transfer_btn_back).performClick();
		for (int i = 0; i < 200 && count(HistoryDbHelper.getInstance(sending).query("history_tasks", null, null, null, null)) == 0; i++) {
			Thread.sleep(25);
		}
		KHistoryTaskActivity history = Robolectric.buildActivity(KHistoryTaskActivity.class).setup().get();
		View row = firstRow((ListView) history.findViewById(R.id.listview_center));
		assertTrue(((TextView) row.findViewById(R.id.his_item_txt_dev)).getText().toString().contains("DeskPC"));
		// Edit: the delete button clears the history once confirmed.
		history.findViewById(R.id.btn_operate).performClick();
		confirm(R.id.btn_detail_delete_ok);
		for (int i = 0; i < 200 && history.findViewById(R.id.btn_operate).getVisibility() == View.VISIBLE; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertEquals(View.GONE, history.findViewById(R.id.btn_operate).getVisibility());
		assertEquals(0, count(HistoryDbHelper.getInstance(history).query("history_tasks", null, null, null, null)));

		KTrustDeviceActivity trusted = Robolectric.buildActivity(KTrustDeviceActivity.class).setup().get();
		ListView pcs = (ListView) trusted.findViewById(R.id.list_pc);
		row = firstRow(pcs);
		assertEquals("DeskPC", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		// Edit: a row's delete button unbinds the PC once confirmed.
		row.findViewById(R.id.btn_delete).performClick();
		confirm(R.id.btnOK);
		for (int i = 0; i < 200 && pcs.getAdapter().getCount() > 0; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertEquals(0, pcs.getAdapter().getCount());
		assertEquals(0, count(HistoryDbHelper.getInstance(trusted).query("trust_device", null, null, null, null)));
	}

	/** Presses the given button of the confirmation dialog shown last. */
	private static void confirm(int button) {
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static int count(Cursor c) {
		int n = c == null ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		return n;
	}

	private static View firstRow(ListView list) throws InterruptedException {
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	private File photo(String name) throws IOException {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[300000]);
		out.close();
		return photo;
	}

	/** Pairs with the PC and hands the photo on as the media picker does once the PC allows it. */
	private KTransferActivity sendToPc(File photo) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ImageBean bean = new ImageBean();
		bean.setPath(photo.getPath());
		bean.setDisplayName(photo.getName());
		bean.setSize(photo.length());
		KApplication.getInstance().startMediaSelectActivity("PC-7", "DeskPC", "127.0.0.1");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		KApplication.setPreviewAbleList(new ArrayList<PreviewAbleBean>(Collections.singletonList(bean)));
		KTransferActivity activity = Robolectric.buildActivity(KTransferActivity.class,
				new Intent(app, KTransferActivity.class).putExtra("thumbFile", photo.getPath())).setup().get();
		File landed = new File(pc.receiveDir, photo.getName());
		for (int i = 0; i < 200 && !(landed.length() == photo.length() && activity.mBinder.isPaused()); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		return activity;
	}

	private static Intent waitForStart(Application app) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			next = LooperWait.nextStarted();
			Thread.sleep(25);
		}
		return next;
	}
}
