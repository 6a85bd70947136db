package com.drarivik.transfer.transfer.mainactivities.localmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.service.TableProvider;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.norlelio.ShadowKmqClient;
import com.norlelio.ShadowKmqServer;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.AlbumClassifyBean;
import com.drarivik.transfer.transfer.albumupdate.AlarmScheduler;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.ImageProvider;
import com.drarivik.transfer.transfer.mainactivities.localmedia.service.LocalMediaService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pcpeer.PcPeer;
import server.albumrule.AlbumRuleServer;

/**
 * Media picker: with the album rules fetched on schedule from the rule server (stand-in on
 * 127.0.0.1), the picker opens with its four pages and its picture page lists the photos the media
 * provider (a test provider on the MediaStore authority) reports, in the album the rules name; a
 * photo chosen there and sent to the connected device (PC stand-in) reaches the send screen, and the
 * prompt shown while the device is asked closes.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so the app's media singletons start fresh here.
@Config(instrumentedPackages = {"server.albumrule", "com.norlelio"}, shadows = {ShadowKmqClient.class, ShadowKmqServer.class})
public class MediaChooseTest {
	private AlbumRuleServer server;
	private PcPeer pc;

	@After
	public void stopServer() {
		server.stop();
		if (pc != null) {
			pc.stop();
		}
		System.clearProperty("album.rule.server");
		System.clearProperty("album.config.server");
	}

	@Test
	public void pickerListsPhotosInTheirAlbum() throws Exception {
		server = new AlbumRuleServer(0).rule("com.example.snap",
				"{\"package_name\":\"com.example.snap\",\"names\":\"Snap\",\"cnames\":\"SnapCam\",\"version\":1,"
						+ "\"status\":1,\"groups\":1,\"rules\":{\"backup_paths\":[\"Snap/Pictures/\"],\"status\":1}}").start();
		Application app = serveRulesFor("com.example.snap");
		Intent started = shadowOf(app).getNextStartedService();
		while (!LocalMediaService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(LocalMediaService.class, started).create();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (AlarmScheduler.ALBUM_CLASSIFY_ALARM.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				a.operation.send();
			}
		}
		boolean stored = false;
		for (int i = 0; i < 300 && !stored; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			stored = ImageProvider.queryAlbumClassifyList(app) != null;
		}

		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		TableProvider.TABLES.clear();
		File dir = new File(Environment.getExternalStorageDirectory(), "Snap/Pictures");
		dir.mkdirs();
		for (int i = 1; i <= 2; i++) {
			File photo = new File(dir, "IMG_00" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(photo);
			out.write(new byte[1000 * i]);
			out.close();
			TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", (long) i, "_data", photo.getPath(),
					"_display_name", photo.getName(), "_size", photo.length(), "bucket_id", "77",
					"bucket_display_name", "Pictures", "date_modified", 1700000000L + i, "datetaken", 1700000000000L + i,
					"orientation", 0);
		}
		MediaChooseActivity activity = Robolectric.buildActivity(MediaChooseActivity.class).setup().get();
		assertEquals(4, ((ViewPager) activity.findViewById(ViewIds.aB)).getAdapter().getCount());
		AlbumBean snap = null;
		int snapGroup = -1;
		ExpandableListView listView = (ExpandableListView) activity.findViewById(ViewIds.expandListView);
		for (int i = 0; i < 200 && snap == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			ExpandableListAdapter list = ((ExpandableListView) activity.findViewById(ViewIds.expandListView)).getExpandableListAdapter();
			for (int g = 0; g < list.getGroupCount(); g++) {
				AlbumBean album = (AlbumBean) list.getGroup(g);
				snapGroup = list.getChildrenCount(g) > 0 ? g : snapGroup;
				snap = list.getChildrenCount(g) > 0 ? album : snap;
			}
		}
		assertEquals(2, snap.getMediaList().size());
		assertEquals("SnapCam", snap.getDisplayName());

		// Tick the first photo and press send with a device connected (what connecting stores).
		pc = new PcPeer("PC-9", "DeskPC", new File(app.getCacheDir(), "pc-inbox"));
		pc.start(20000);
		TransferDevicePreferences.setLastDevice("PC-9", "DeskPC", "127.0.0.1", "", "pc", "1");
		ConnectionManager.currentDeviceName = "DeskPC";
		// Told of the device, the picker names it while nothing is ticked, and its send button then
		// shows the count of ticked items.
		activity.onChanged("PC-9");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connected to DeskPC", ((TextView) activity.findViewById(ViewIds.H)).getText().toString());
		View row = listView.getExpandableListAdapter().getChildView(snapGroup, 0, false, null, listView);
		row.findViewById(ViewIds.itemCheck0).performClick();
		assertEquals("Send (1)", ((TextView) activity.findViewById(ViewIds.bv)).getText().toString());
		activity.findViewById(ViewIds.bv).performClick();
		// The prompt shown while the device is asked closes once it allows the files.
		Dialog prompt = ShadowDialog.getLatestDialog();
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = shadowOf(app).getNextStartedActivity();
			next = next == null || KSendFileActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
		}
		assertEquals(KSendFileActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(prompt.isShowing());
		assertEquals(1, KApplication.getTransferData().getImages().size());
		assertEquals(snap.getMediaList().get(0).getPath(), KApplication.getTransferData().getImages().get(0).getPath());
	}

	/**
	 * The app runs both album rule updates, the send-to-PC one and the transfer module's, each
	 * started by its LocalMediaService, their alarms due together. With the send-to-PC one first,
	 * the transfer module's still fetches and stores its rule, and the picture page shows the photo
	 * under the rule's path in the rule's album (both kept their last run under one name, and the
	 * second found the first's and put itself off for a day).
	 */
	@Test
	@Config(instrumentedPackages = "com.drarivik.ShouJiKongService.localmedia.image.service") // a sandbox of its own
	public void transferRulesFetchedAfterTheSendToPcUpdate() throws Exception {
		server = new AlbumRuleServer(0).rule("com.example.cam", "{\"package_name\":\"com.example.cam\",\"names\":\"Cam\","
				+ "\"cnames\":\"CamShots\",\"rules\":{\"backup_paths\":[\"Cam/Shots/\"]}}").start();
		Application app = serveRulesFor("com.example.cam");
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent().getClassName().endsWith(".LocalMediaService")) {
				Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
			}
		}
		for (String action : new String[] {"com.drarivik.ShouJiKongService.localmedia.image.ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY",
				AlarmScheduler.ALBUM_CLASSIFY_ALARM}) {
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
					a.operation.send();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		boolean stored = false;
		for (int i = 0; i < 300 && !stored; i++) {
			Thread.sleep(20);
			List<AlbumClassifyBean> rules = ImageProvider.queryAlbumClassifyList(app);
			for (AlbumClassifyBean rule : rules != null ? rules : new ArrayList<AlbumClassifyBean>()) {
				stored |= "Cam".equals(rule.getName());
			}
		}
		assertTrue("the transfer module's rule is stored", stored);

		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		TableProvider.TABLES.clear();
		File photo = new File(Environment.getExternalStorageDirectory(), "Cam/Shots/IMG_1.jpg");
		photo.getParentFile().mkdirs();
		new FileOutputStream(photo).close();
		TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 1L, "_data", photo.getPath(), "_display_name",
				photo.getName(), "_size", 100L, "bucket_id", "5", "bucket_display_name", "Shots", "date_modified", 1700000000L,
				"datetaken", 1700000000000L, "orientation", 0);
		MediaChooseActivity activity = Robolectric.buildActivity(MediaChooseActivity.class).setup().get();
		AlbumBean shown = null;
		for (int i = 0; i < 200 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			ExpandableListAdapter list = ((ExpandableListView) activity.findViewById(ViewIds.expandListView)).getExpandableListAdapter();
			for (int g = 0; g < list.getGroupCount(); g++) {
				shown = list.getChildrenCount(g) > 0 ? (AlbumBean) list.getGroup(g) : shown;
			}
		}
		assertEquals("CamShots", shown.getDisplayName());
		assertEquals(photo.getPath(), shown.getMediaList().get(0).getPath());
	}

	/** Points the app at the rule server, mounts storage and installs the rule's app. */
	private Application serveRulesFor(String packageName) {
		System.setProperty("album.rule.server", server.baseUrl() + "/v1");
		System.setProperty("album.config.server", server.baseUrl() + "/config/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		shadowOf(app.getPackageManager()).installPackage(pkg);
		return app;
	}
}
