package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The management tools, each opened as the app's menus open them (UiInstance page 41 with a
 * "source"): the uninstall list, the APK scan, the download task list and power save.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageToolsTest {

	interface Check {
		boolean done();
	}

	static void waitFor(Check c) throws InterruptedException {
		for (int i = 0; i < 100 && !c.done(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ManageBaseActivity open(int source) {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "Tools");
		map.put("viewId", "35");
		map.put("source", String.valueOf(source));
		UiInstance.getInstance().startActivity(41, 1, map, null, host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ManageBaseActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ManageBaseActivity.class, intent).setup().get();
	}

	static Fragment page(ManageBaseActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
	}

	static void install(String pkg, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void uninstallListsInstalledAppsAndUninstallsOne() throws Exception {
		install("com.example.notes", false);
		install("com.example.settings", true);
		ManageBaseActivity a = open(2);
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		waitFor(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("com.example.notes", ((AppInfo) adapter.getItem(0)).getPkname());

		((AppUninstallAdapter) adapter).addChecked(0);
		a.findViewById(IdRes.batch_uninstall_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(IdRes.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.notes", delete.getDataString());
	}

	@Test
	public void apkScanFindsApkFilesAndDeletesTheSelected() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		final File apk = new File(dir, "old.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] {1, 2, 3});
		out.close();
		ManageBaseActivity a = open(5);
		final ExpandableListView groups = (ExpandableListView) a.findViewById(IdRes.apk_group_list);
		waitFor(new Check() {
			public boolean done() {
				return childCount(groups) > 0;
			}
		});
		assertEquals(1, childCount(groups));
		a.findViewById(IdRes.clean_button).performClick();
		waitFor(new Check() {
			public boolean done() {
				return !apk.exists();
			}
		});
		assertFalse(apk.exists());
	}

	static int childCount(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			n += adapter.getChildrenCount(g);
		}
		return n;
	}

	@Test
	public void speedupAndPowerSavePagesOpen() throws Exception {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.totalMem = 2000L << 20;
		mem.availMem = 500L << 20;
		shadowOf(am).setMemoryInfo(mem);
		assertTrue(page(open(6)) != null);
		assertTrue(page(open(7)) != null);
		assertTrue(page(open(3)) != null);
	}
}
