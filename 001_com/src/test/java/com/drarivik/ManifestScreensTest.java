package com.drarivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.selfupgrade.PreferenceStore;
import com.drarivik.ShouJiKongService.ui.AboutActivity;
import com.drarivik.stat.PathTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Opens every screen of the manifest as the app opens it: the market's pages through UiInstance with
 * the parameter their callers hand over, the picture screens after the album or picture list is
 * chosen, the install screens once a downloaded APK is recorded, the rest by their plain intent.
 * Fails with the screens that crash on the way up (a layout without the views its code uses, say).
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the screens start singletons (media source, daemon binding) that other tests don't expect.
@Config(instrumentedPackages = "com.drarivik.ShouJiKongService.localmedia")
public class ManifestScreensTest {

	@Test
	public void everyScreenOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Some screens animate for ever: frames run only when a test advances the clock.
		ShadowChoreographer.setPaused(true);
		// A phone on silent: the QR scanner plays no beep (the media stand-in can't open its sound).
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The install screens install the APK that the last download recorded.
		PreferenceStore.setApkPath(app.getFilesDir() + "/upgrade.apk");
		AppPreferences.init(app);
		AppPreferences.setSelfUpgradeApk(app.getFilesDir() + "/upgrade.apk");

		List<String> crashed = new ArrayList<String>();
		for (ActivityInfo info : app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.endsWith(".CatalogLabelActivity")) {
				continue; // nothing built opens it: its opener, the catalog page, is left out of the build
			}
			try {
				Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
						intentFor(info.name)).setup().get();
				if (screen instanceof MainTabActivity) {
					// The main screen's tabs open as the user taps them.
					for (int tab : new int[] {IdRes.tab_game, IdRes.tab_application, IdRes.tab_search, IdRes.tab_manager}) {
						screen.findViewById(tab).performClick();
						frame();
					}
				}
				frame();
			} catch (Throwable e) {
				e.printStackTrace();
				crashed.add(info.name + ": " + e);
			}
		}
		assertEquals(Collections.emptyList(), crashed);
	}

	/** Runs one frame: the screen is measured and laid out, lists and grids bind their rows. */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The intent the app starts a screen with. */
	private static Intent intentFor(String name) {
		Object param = null;
		int id = -1;
		if (name.endsWith(".AppDetailActivity")) {
			AppDetailData data = new AppDetailData();
			data.setAppId(1);
			data.setDownloadType(-2);
			id = 1;
			param = data;
		} else if (name.endsWith(".AppOriginalImageActivity")) {
			id = 15;
			AppBean2 bean = new AppBean2();
			bean.setStrImageUrls(new String[] {"http://127.0.0.1:1/shot.png"});
			param = new Intent().putExtra("bean", bean).putExtra("index", 0);
		} else if (name.endsWith(".ManageBaseActivity")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "Tools");
			map.put("viewId", "35");
			map.put("source", "1");
			id = 41;
			param = map;
		} else if (name.endsWith(".ShowImageActivity")) {
			// The picker's album grid opens an album's pictures, the pictures the big view.
			MediaSource.getInstance(RuntimeEnvironment.getApplication()).setFocusAlbumInAllAlbums(new AlbumBean("Camera", "Camera"));
		} else if (name.endsWith(".localmedia.image.ui.ImageBrowseActivity")) {
			ImageBean picture = new ImageBean();
			picture.setPath(RuntimeEnvironment.getApplication().getFilesDir() + "/photo.jpg");
			MediaSource.getInstance(RuntimeEnvironment.getApplication())
					.setToBrowseImageList(new ArrayList<ImageBean>(Collections.singletonList(picture)));
		} else if (name.endsWith(".TopicBannerAppActivity")) {
			TopicPageParams topic = new TopicPageParams();
			topic.setTopicId(8);
			topic.setTitle("Topic");
			id = 281;
			param = topic;
		}
		if (id < 0) {
			return new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(id, 1, param, new PathTracker(), host);
		return shadowOf(host).getNextStartedActivity();
	}
}
