package com.drarivik.transfer.transfer.mainactivities.localmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drarivik.ShouJiKongService.service.TableProvider;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.norlelio.ShadowKmqClient;
import com.norlelio.ShadowKmqServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pcpeer.PcPeer;

/**
 * Media picker, video, music and app pages: each lists the file or app the run put on the phone
 * (media rows in a test provider on the MediaStore authority, an installed app); one item ticked
 * on each page and sent to the connected device (PC stand-in) reaches the send screen.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so the app's media singletons start fresh here.
@Config(instrumentedPackages = {"com.norlelio", "pcpeer", "server.albumrule"}, shadows = {ShadowKmqClient.class, ShadowKmqServer.class})
public class MediaPagesTest {
	private PcPeer pc;

	@After
	public void stopPeer() {
		if (pc != null) {
			pc.stop();
		}
	}

	@Test
	public void videoMusicAndAppPagesListWhatIsOnThePhoneAndHandTheChoiceOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		TableProvider.TABLES.clear();
		File root = Environment.getExternalStorageDirectory();
		File clip = write(new File(root, "DCIM/Camera/clip.mp4"), 3000);
		TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 1L, "_data", clip.getPath(),
				"_display_name", clip.getName(), "_size", clip.length(), "bucket_id", "5", "bucket_display_name", "Camera",
				"date_modified", 1700000000L, "datetaken", 1700000000000L, "duration", 1000L);
		File song = write(new File(root, "Music/song.mp3"), 2000);
		TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 1L, "_data", song.getPath(),
				"_display_name", song.getName(), "_size", song.length(), "title", "Song", "artist", "Band",
				"album", "First", "date_modified", 1700000000L, "is_ringtone", 0);
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.game";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.sourceDir = write(new File(root, "game.apk"), 4000).getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);

		MediaChooseActivity activity = Robolectric.buildActivity(MediaChooseActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(ViewIds.aB);
		// The camera's video folder is the built-in video rules' camera album (assets/rule_video.json).
		assertEquals("Camera videos", tick(activity, pager, 1, ViewIds.itemCheck0, clip.getPath()).getDisplayName());
		// The apps the picker loads at its start are there before the user reaches the app page.
		for (int i = 0; i < 200 && AppProcessor.getInstance(app).getAppInfo() == null; i++) {
			Thread.sleep(10);
		}
		tick(activity, pager, 2, ViewIds.img_state, song.getPath());
		tick(activity, pager, 3, ViewIds.img_state, pkg.applicationInfo.sourceDir);

		pc = new PcPeer("PC-9", "DeskPC", new File(app.getCacheDir(), "pc-inbox"));
		pc.start(20000);
		TransferDevicePreferences.setLastDevice("PC-9", "DeskPC", "127.0.0.1", "", "pc", "1");
		ConnectionManager.currentDeviceName = "DeskPC";
		activity.findViewById(ViewIds.bv).performClick();
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = shadowOf(app).getNextStartedActivity();
			next = next == null || KSendFileActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
		}
		assertEquals(KSendFileActivity.class.getName(), next.getComponent().getClassName());
		TransferData sent = KApplication.getTransferData();
		assertEquals(clip.getPath(), sent.getVideos().get(0).getPath());
		assertEquals(song.getPath(), sent.getMusic().get(0).getPath());
		assertEquals(pkg.applicationInfo.sourceDir, sent.getApps().get(0).getPath());
		assertEquals(3, sent.getVideos().size() + sent.getMusic().size() + sent.getApps().size());
	}

	@Test
	// One more instrumented package gives this test a sandbox of its own, so the app list starts empty.
	@Config(instrumentedPackages = "com.drarivik.transfer")
	public void appPageListsAnAppInstalledAfterThePickerLoadedItsApps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File root = Environment.getExternalStorageDirectory();
		MediaChooseActivity activity = Robolectric.buildActivity(MediaChooseActivity.class).setup().get();
		for (int i = 0; i < 200 && AppProcessor.getInstance(app).getAppInfo() == null; i++) {
			Thread.sleep(10);
		}
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.zoo";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.sourceDir = write(new File(root, "zoo.apk"), 4000).getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);

		tick(activity, (ViewPager) activity.findViewById(ViewIds.aB), 3, ViewIds.img_state, pkg.applicationInfo.sourceDir);
	}

	@Test
	// A sandbox of its own, so the app list starts empty.
	@Config(instrumentedPackages = "com.drarivik.transfer.transfer.mainactivities.localmedia")
	public void appPageStopsLoadingWhenItOpensBeforeTheAppsAreLoaded() throws Exception {
		MediaChooseActivity activity;
		View page;
		// Holding the class lock keeps the picker's app loading threads from starting their work
		// until the app page has opened with no app list yet.
		synchronized (AppProcessor.class) {
			activity = Robolectric.buildActivity(MediaChooseActivity.class).setup().get();
			ViewPager pager = (ViewPager) activity.findViewById(ViewIds.aB);
			pager.setCurrentItem(3);
			shadowOf(Looper.getMainLooper()).idle();
			page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.aB + ":3").getView();
			assertTrue(AppProcessor.getInstance(activity).getAppInfo() == null);
		}
		View loading = page.findViewById(ViewIds.loading_layout);
		for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	// A sandbox of its own, so the app list starts empty.
	@Config(instrumentedPackages = "com.drarivik.transfer.transfer.mainactivities")
	public void appPageListsEachAppOnceAfterAnAppIsInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaChooseActivity activity = Robolectric.buildActivity(MediaChooseActivity.class).setup().get();
		for (int i = 0; i < 200 && AppProcessor.getInstance(app).getAppInfo() == null; i++) {
			Thread.sleep(10);
		}
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.owl";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.sourceDir = write(new File(Environment.getExternalStorageDirectory(), "owl.apk"), 4000).getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);

		AlbumBean apps = tick(activity, (ViewPager) activity.findViewById(ViewIds.aB), 3, ViewIds.img_state, pkg.applicationInfo.sourceDir);
		assertEquals(AppProcessor.getInstance(app).getAppInfo().size(), apps.getMediaList().size());
	}

	/** Opens the page, waits for the item at path in its list and ticks it; gives its album. */
	private static AlbumBean tick(MediaChooseActivity activity, ViewPager pager, int page, int checkId, String path)
			throws InterruptedException {
		pager.setCurrentItem(page);
		ExpandableListView list = null;
		int group = -1;
		int child = -1;
		for (int i = 0; i < 300 && child < 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.aB + ":" + page);
			list = f == null || f.getView() == null ? null : (ExpandableListView) f.getView().findViewById(ViewIds.expandListView);
			ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
			for (int g = 0; adapter != null && g < adapter.getGroupCount() && child < 0; g++) {
				List<MediaBean> items = ((AlbumBean) adapter.getGroup(g)).getMediaList();
				for (int c = 0; items != null && c < items.size() && child < 0; c++) {
					group = g;
					child = path.equals(items.get(c).getPath()) ? c : -1;
				}
			}
		}
		assertTrue("page " + page + " lists " + path, child >= 0);
		// One row per item on the list pages; the video grid's first row holds its only video.
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		row.findViewById(checkId).performClick();
		return (AlbumBean) list.getExpandableListAdapter().getGroup(group);
	}

	private static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}
}
