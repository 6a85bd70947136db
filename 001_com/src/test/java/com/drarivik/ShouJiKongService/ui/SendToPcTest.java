package com.drarivik.ShouJiKongService.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.LooperWait;
import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.ShouJiKongService.service.IKDiscovery;
import com.drarivik.ShouJiKongService.service.KDiscoveryService;
import com.drarivik.ShouJiKongService.service.TableProvider;
import com.drarivik.ShouJiKongService.service.TransferController;
import com.drarivik.ShouJiKongService.transfer.business.KCmdServiceHandler;
import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProcessor;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.ShouJiKongService.localmedia.image.ui.PreviewMediaSelectActivity;
import com.drarivik.pcservice.PcServiceDispatcher;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.norlelio.IkmqCallback;
import com.norlelio.KmqLink;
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
	/** The app binds its transfer and discovery services in onCreate: let Robolectric bind the real ones. */
	@BeforeClass
	public static void bindRealServices() {
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** Only this class's app binds the real services: later tests' apps start none of them. */
	@AfterClass
	public static void bindStubServicesAgain() {
		System.clearProperty("robolectric.bindRealServices");
	}

	private PcPeer pc;
	private MainActivity main;
	private PreviewMediaSelectActivity picker;
	private final List<File> photos = new ArrayList<File>();

	@Before
	public void startPc() throws Exception {
		// A new process has no media cache and no picker listening: drop what an earlier test's app
		// left in this sandbox's singletons.
		MediaSource.getInstance(RuntimeEnvironment.getApplication()).clearCache();
		ImageProcessor.getInstance(RuntimeEnvironment.getApplication()).setOnImageQueryResultListener(null);
		System.setProperty("discovery.broadcast", "127.0.0.1");
		pc = new PcPeer("PC-7", "DeskPC", new File(RuntimeEnvironment.getApplication().getCacheDir(), "pc-inbox"));
		pc.start(20000);
	}

	@After
	public void stopPc() {
		pc.stop();
	}

	/**
	 * The launcher screen on Wi-Fi lists the PC its search finds once the first-run guide is
	 * dismissed; Update clears the list and searches again, which finds the PC again.
	 */
	@Test
	public void mainActivityListsThePcAndUpdateSearchesAgain() throws Exception {
		final MainActivity activity = openAndFindThePc();
		assertEquals("PC-7", activity.mScanResultList.get(0).getIdentity());
		View row = activity.findViewById(R.id.device_rl_center);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals("DeskPC", ((TextView) row.findViewById(R.id.device_name)).getText().toString());

		activity.findViewById(R.id.btn_update).performClick();
		assertTrue(activity.mScanResultList.isEmpty());
		until(() -> !activity.mScanResultList.isEmpty());
		assertEquals("DeskPC", activity.mScanResultList.get(0).getDevName());
	}

	/** A client reading the found devices while a new search round starts reads them to the end. */
	@Test
	public void deviceListStaysWhole() throws Exception {
		onWifi();
		KDiscoveryService service = Robolectric.buildService(KDiscoveryService.class).create().get();
		final IKDiscovery binder = (IKDiscovery) service.onBind(new Intent());
		binder.startDiscovery();
		until(() -> binder.getDevice("PC-7") != null);
		int read = 0;
		for (LanDeviceInfo device : binder.getDeviceList()) {
			binder.startDiscovery();
			read++;
		}
		binder.stopDiscovery();
		assertEquals(1, read);
	}

	/** A PC whose command service is idle is not busy for the command handler. */
	@Test
	public void idleCommandServiceIsNotBusy() throws Exception {
		pc.stop();
		// A port of its own: the app's KMQ server may take the default one once the PC has let it go.
		System.setProperty("kmq.port", "3896");
		KmqLink.Server cmdOnly = new KmqLink.Server(KmqLink.port());
		cmdOnly.addCallback("cmd_service", new IkmqCallback() {
			public int OnState(int state) { return 0; }
			public int OnFileCallback(String path, String type, String info, int transBytes, int flag) { return 0; }
			public String OnCmdCallback(String cmd) { return ""; }
		});
		assertEquals(0, cmdOnly.init());
		try {
			assertFalse(KCmdServiceHandler.getDeviceName().isServerBusy("127.0.0.1"));
		} finally {
			cmdOnly.unInit();
			System.clearProperty("kmq.port");
		}
	}

	/**
	 * A scanned QR text pairs with the PC and opens the media picker, whose title says the PC is not
	 * trusted yet; a text that is no PC's QR
	 * shows the invalid-data dialog; one of a PC that does not answer opens the QR failure screen.
	 */
	@Test
	public void qrTextPairsAndBadOneFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		onWifi();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);

		KZBarQRScanActivity scan = Robolectric.buildActivity(KZBarQRScanActivity.class).setup().get();
		scan.handleDecode(pc.qrText());
		Intent next = waitForStart(app, PreviewMediaSelectActivity.class);
		assertTrue(scan.isFinishing());
		PreviewMediaSelectActivity picker = Robolectric.buildActivity(PreviewMediaSelectActivity.class, next).setup().get();
		assertEquals("DeskPC", TransferDevicePreferences.getLastDeviceName());
		assertFalse(picker.isFinishing());
		// The PC is not trusted yet: the title names it, and its link opens the how-to-trust popup.
		final TextView title = (TextView) picker.findViewById(R.id.title_message);
		until(() -> title.getText().toString().equals(picker.getString(R.string.pc_not_trust, "DeskPC")));
		((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);
		assertTrue(Shadows.shadowOf(app).getLatestPopupWindow().isShowing());

		KZBarQRScanActivity bad = Robolectric.buildActivity(KZBarQRScanActivity.class).setup().get();
		bad.handleDecode("http://example.org/not-a-pc");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(bad.isFinishing());
		bad.handleDecode(pc.qrText().replace("ip1=7f000001", "ip1=7f0000fe"));
		next = waitForStart(app, QrScanFailActivity.class);
		QrScanFailActivity fail = Robolectric.buildActivity(QrScanFailActivity.class, next).setup().get();
		fail.findViewById(R.id.backTv).performClick();
		assertTrue(fail.isFinishing());
	}

	/**
	 * Two photos picked on the media picker reached from the PC's row land on the PC byte for byte;
	 * the picker's camera tab lists them.
	 */
	@Test
	public void pickedPhotosLandOnThePc() throws Exception {
		KTransferActivity activity = sendFromPicker();
		// The picker's first tab (camera media by date) lists the Camera album's two photos.
		ExpandableListAdapter camera = ((ExpandableListView) picker.findViewById(R.id.elv_pre_media_pview)).getExpandableListAdapter();
		int shown = 0;
		for (int g = 0; g < camera.getGroupCount(); g++) {
			shown += ((AlbumBean) camera.getGroup(g)).getMediaList(picker).size();
		}
		assertEquals(2, shown);
		for (File photo : photos) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()),
					Files.readAllBytes(new File(pc.receiveDir, photo.getName()).toPath()));
		}
		assertEquals(2, KApplication.getTransferFileList().size());
		assertEquals(TransferFileBean.STATE.DONE, KApplication.getTransferFileList().get(1).getState());
		assertEquals(100, activity.mBinder.getProgress());
	}

	/** An empty file sent to the PC lands there, and the send finishes. */
	@Test
	public void emptyFileSendFinishes() throws Exception {
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "EMPTY.jpg");
		Files.write(empty.toPath(), new byte[0]);
		TransferFileBean bean = new TransferFileBean();
		bean.setPosition(0);
		bean.setPath(empty.getPath());
		bean.setDisplayName(empty.getName());
		List<TransferFileBean> list = new ArrayList<TransferFileBean>();
		list.add(bean);
		KApplication.setTransferFileList(list);
		ShadowLooper.idleMainLooper();
		final TransferController binder = KApplication.getTransferService();
		binder.startTransfer("DeskPC", "127.0.0.1", "");
		until(() -> binder.isFinished());
		assertTrue(new File(pc.receiveDir, empty.getName()).isFile());
	}

	/**
	 * A send that ended with one of its two files failed, while the send screen was not shown, is
	 * shown on opening the screen as one file sent and one left to continue, not as both sent.
	 */
	@Test
	public void failedFileShowsLeftWhenScreenReturns() throws Exception {
		List<TransferFileBean> list = new ArrayList<TransferFileBean>();
		for (int i = 0; i < 2; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "SENT" + i + ".jpg");
			if (i == 0) {
				Files.write(file.toPath(), new byte[1000]);
			}
			TransferFileBean bean = new TransferFileBean();
			bean.setPosition(i);
			bean.setPath(file.getPath());
			bean.setDisplayName(file.getName());
			list.add(bean);
		}
		KApplication.setTransferFileList(list);
		KApplication.setPreviewAbleList(null);
		ShadowLooper.idleMainLooper();
		final TransferController binder = KApplication.getTransferService();
		binder.startTransfer("DeskPC", "127.0.0.1", "");
		until(() -> binder.isFinished());
		KTransferActivity activity = Robolectric.buildActivity(KTransferActivity.class).setup().get();
		assertEquals("1", ((TextView) activity.findViewById(R.id.transfer_txt_data)).getText().toString());
		assertEquals(View.VISIBLE, activity.mBtnContinue.getVisibility());
	}

	/**
	 * After a send whose second photo failed, the grid lists the failed one first; a photo opened
	 * from it shows the browser the first photo as sent and only the second as failed.
	 */
	@Test
	public void browsedPhotosKeepTheirOwnSendResult() throws Exception {
		List<TransferFileBean> list = new ArrayList<TransferFileBean>();
		List<PreviewAbleBean> previews = new ArrayList<PreviewAbleBean>();
		for (int i = 0; i < 2; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "SHOWN" + i + ".jpg");
			if (i == 0) {
				Files.write(file.toPath(), new byte[1000]);
			}
			TransferFileBean bean = new TransferFileBean();
			bean.setPosition(i);
			bean.setPath(file.getPath());
			bean.setDisplayName(file.getName());
			bean.setFileType(2);
			list.add(bean);
			ImageBean image = new ImageBean();
			image.setPath(file.getPath());
			previews.add(image);
		}
		KApplication.setTransferFileList(list);
		KApplication.setPreviewAbleList(null);
		ShadowLooper.idleMainLooper();
		final TransferController binder = KApplication.getTransferService();
		binder.startTransfer("DeskPC", "127.0.0.1", "");
		until(() -> binder.isFinished());
		KTransferActivity activity = Robolectric.buildActivity(KTransferActivity.class).setup().get();
		KApplication.setPreviewAbleList(previews);
		activity.mAdapter.getView(0, null, activity.mGridView).performClick();
		List<ImageBean> browsed = MediaSource.getInstance(activity).getToBrowseImageList();
		assertFalse(browsed.get(0).isError());
		assertTrue(browsed.get(1).isError());
	}

	/**
	 * A photo that the media store still lists but whose file is gone leaves the picker's camera
	 * tab once the picker has checked its files.
	 */
	@Test
	// Its own sandbox, so what its picker leaves in the app's media singletons does not reach the send tests.
	@Config(instrumentedPackages = "com.drarivik.ShouJiKongService.localmedia.image.business")
	public void deletedPhotoLeavesTheCameraTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		TableProvider.TABLES.clear();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		for (int i = 1; i <= 3; i++) {
			File photo = new File(dir, "IMG_100" + i + ".jpg");
			Files.write(photo.toPath(), new byte[1000 * i]);
			TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", (long) i, "_data", photo.getPath(),
					"_display_name", photo.getName(), "_size", photo.length(), "bucket_id", "77",
					"bucket_display_name", "Camera", "date_modified", 1700000000L + i, "datetaken", 1700000000000L + i,
					"orientation", 0);
		}
		assertTrue(new File(dir, "IMG_1003.jpg").delete());
		picker = Robolectric.buildActivity(PreviewMediaSelectActivity.class).setup().get();
		final ExpandableListView camera = (ExpandableListView) picker.findViewById(R.id.elv_pre_media_pview);
		until(() -> {
			ExpandableListAdapter groups = camera.getExpandableListAdapter();
			int shown = 0;
			for (int g = 0; groups != null && g < groups.getGroupCount(); g++) {
				shown += ((AlbumBean) groups.getGroup(g)).getMediaList(picker).size();
			}
			return shown == 2;
		});
	}

	/**
	 * A PC the PC service trusts is called trusted on the picker's title, listed among the trusted
	 * PCs, and a finished send (its two files) in the history; both screens opened from the
	 * launcher screen's menu.
	 */
	@Test
	// Its own sandbox, so the PC service's trust store and the screens' database helper are opened
	// by this test's app (in one process they share one file) and not by earlier tests' apps.
	@Config(instrumentedPackages = "com.drarivik.ShouJiKongService.transfer.db")
	public void historyAndTrustedPcsAreListed() throws Exception {
		// Pairing: the PC service stores the PC as trusted.
		assertTrue(PcServiceDispatcher.getInstance().setTrustInfo(new JSONObject().put("devIdentity", "PC-7")
				.put("devName", "DeskPC").put("devMac", "00:00:00:00:00:01").put("devCategory", "pc").put("devModel", "M1")));
		final KTransferActivity sending = sendFromPicker();
		final TextView title = (TextView) picker.findViewById(R.id.title_message);
		until(() -> title.getText().toString().equals(picker.getString(R.string.pc_trusted, "")));
		sending.findViewById(R.id.transfer_btn_back).performClick();
		until(() -> count(HistoryDbHelper.getInstance(sending).query("history_tasks", null, null, null, null)) > 0);
		KHistoryTaskActivity history = fromMenu(R.id.iv_menu_history, KHistoryTaskActivity.class);
		View row = firstRow((ListView) history.findViewById(R.id.listview_center));
		assertTrue(((TextView) row.findViewById(R.id.his_item_txt_dev)).getText().toString().contains("DeskPC"));
		assertEquals(String.format(history.getString(R.string.his_task_title_succ_num), 2),
				((TextView) row.findViewById(R.id.his_item_txt_file)).getText().toString());
		// Edit: the delete button clears the history once confirmed.
		history.findViewById(R.id.btn_operate).performClick();
		confirm(R.id.btn_detail_delete_ok);
		for (int i = 0; i < 200 && history.findViewById(R.id.btn_operate).getVisibility() == View.VISIBLE; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertEquals(View.GONE, history.findViewById(R.id.btn_operate).getVisibility());
		assertEquals(0, count(HistoryDbHelper.getInstance(history).query("history_tasks", null, null, null, null)));

		KTrustDeviceActivity trusted = fromMenu(R.id.iv_menu_trust, KTrustDeviceActivity.class);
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

	/** A saved send that kept no file rows is cleared by the history's delete button, which then shows the empty history. */
	@Test
	@Config(instrumentedPackages = "com.drarivik.ShouJiKongService.transfer.db")
	public void historyWithoutFileRowsIsCleared() throws Exception {
		ContentValues task = new ContentValues();
		task.put("start_time", 1700000000000L);
		task.put("dev_name", "DeskPC");
		task.put("thumb_path", "");
		assertTrue(HistoryDbHelper.getInstance(RuntimeEnvironment.getApplication()).insert3("history_tasks", task) >= 0);
		final KHistoryTaskActivity history = Robolectric.buildActivity(KHistoryTaskActivity.class).setup().get();
		until(() -> history.findViewById(R.id.btn_operate).getVisibility() == View.VISIBLE);
		history.findViewById(R.id.btn_operate).performClick();
		confirm(R.id.btn_detail_delete_ok);
		until(() -> history.findViewById(R.id.btn_operate).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, history.findViewById(R.id.empty_text).getVisibility());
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

	/** Wi-Fi joined (network 3, "lan"), this phone at 127.0.0.5 on a /24. */
	private static void onWifi() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
		Shadows.shadowOf(info).setNetworkId(3);
		Shadows.shadowOf(info).setSSID("\"lan\"");
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x00ffffff;
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** Opens the launcher screen on Wi-Fi as a new user does, past the first-run guide, until the PC is listed. */
	private MainActivity openAndFindThePc() throws Exception {
		onWifi();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_start).performClick();
		until(() -> !main.mScanResultList.isEmpty());
		return main;
	}

	/**
	 * With two photos of its own on storage, taps the PC's row, picks the photos' album on the media
	 * picker's album page and sends, until both photos have landed on the PC.
	 */
	private KTransferActivity sendFromPicker() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		TableProvider.TABLES.clear();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		for (int i = 1; i <= 2; i++) {
			byte[] bytes = new byte[150000 * i];
			new Random(i).nextBytes(bytes);
			File photo = new File(dir, "IMG_000" + i + ".jpg");
			Files.write(photo.toPath(), bytes);
			photos.add(photo);
			TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", (long) i, "_data", photo.getPath(),
					"_display_name", photo.getName(), "_size", photo.length(), "bucket_id", "77",
					"bucket_display_name", "Camera", "date_modified", 1700000000L + i, "datetaken", 1700000000000L + i,
					"orientation", 0);
		}
		openAndFindThePc().findViewById(R.id.device_rl_center).performClick();
		picker = Robolectric.buildActivity(PreviewMediaSelectActivity.class,
				waitForStart(app, PreviewMediaSelectActivity.class)).setup().get();
		final GridView albums = (GridView) picker.findViewById(R.id.gv_gallery_alumb_view);
		until(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		albums.getAdapter().getView(0, null, albums).findViewById(R.id.album_check).performClick();
		picker.findViewById(R.id.bt_title_bottom_send).performClick();
		final KTransferActivity activity = Robolectric.buildActivity(KTransferActivity.class,
				waitForStart(app, KTransferActivity.class)).setup().get();
		until(() -> activity.mBinder.isFinished() && new File(pc.receiveDir, photos.get(0).getName()).length() == photos.get(0).length()
				&& new File(pc.receiveDir, photos.get(1).getName()).length() == photos.get(1).length());
		return activity;
	}

	/** Opens a screen from the launcher screen's menu. */
	private <T extends Activity> T fromMenu(int item, Class<T> screen) throws Exception {
		main.findViewById(R.id.btn_option).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return Robolectric.buildActivity(screen, waitForStart(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Runs the main looper (100 ms of its time a round, at most 200 rounds) until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertTrue(condition.call());
	}

	/** The next screen of the given class that the app starts. */
	private static Intent waitForStart(final Application app, final Class<?> screen) throws Exception {
		final Intent[] next = new Intent[1];
		until(() -> {
			Intent started = Shadows.shadowOf(app).getNextStartedActivity();
			if (started != null && screen.getName().equals(started.getComponent().getClassName())) {
				next[0] = started;
			}
			return next[0] != null;
		});
		assertNotNull(screen.getName(), next[0]);
		return next[0];
	}
}
