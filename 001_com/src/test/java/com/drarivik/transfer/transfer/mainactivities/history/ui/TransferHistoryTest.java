package com.drarivik.transfer.transfer.mainactivities.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.history.HistoryDataHelper;
import com.drarivik.transfer.transfer.history.SendHistoryHelper;
import com.drarivik.transfer.transfer.icon.IconLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Transfer history: a finished send is recorded, listed under "sent" with the device and file
 * count, and its detail screen lists the sent files by type; the same for a finished receive under
 * "received".
 */
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {
	@Test
	public void listsSentRecordAndItsFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TransferData sent = new TransferData();
		ImageBean image = new ImageBean();
		image.setDisplayName("a.jpg");
		image.setPath(app.getCacheDir() + "/a.jpg");
		image.setSize(3);
		image.setState(TaskState.DONE);
		sent.addImage(image);
		MusicBean song = new MusicBean();
		song.setDisplayName("b.mp3");
		song.setPath(app.getCacheDir() + "/b.mp3");
		song.setSize(5);
		song.setState(TaskState.DONE);
		sent.addMusic(song);
		assertTrue(SendHistoryHelper.addHistory(app, System.currentTimeMillis(), "DeskPC", sent));

		TransferHistoryActivity history = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
		history.findViewById(ViewIds.rbSend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = waitForGroups(history.findViewById(IdRes.history_list), 1);
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertTrue(((TextView) row.findViewById(IdRes.title)).getText().toString().contains("DeskPC"));

		row.performClick();
		Intent detail = shadowOf(history).getNextStartedActivityForResult().intent;
		KSendHistoryFileActivity files = Robolectric.buildActivity(KSendHistoryFileActivity.class, detail).setup().get();
		waitForGroups(files.findViewById(ViewIds.lvHistoryFiles), 2);
	}

	@Test
	public void listsReceivedRecordAndItsFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TransferData received = new TransferData();
		ImageBean image = new ImageBean();
		image.setDisplayName("c.jpg");
		image.setPath(app.getCacheDir() + "/c.jpg");
		image.setSize(7);
		image.setState(TaskState.DONE);
		received.addImage(image);
		// What the receive screen's SaveDbTask writes when the session ends.
		assertTrue(HistoryDataHelper.addHistory(app, System.currentTimeMillis(), "PhoneX", received));

		TransferHistoryActivity history = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
		// The history screen opens on the received list.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = waitForGroups(history.findViewById(IdRes.history_list), 1);
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertTrue(((TextView) row.findViewById(IdRes.title)).getText().toString().contains("PhoneX"));

		row.performClick();
		Intent detail = shadowOf(history).getNextStartedActivityForResult().intent;
		assertEquals(KRecvHistoryFileActivity.class.getName(), detail.getComponent().getClassName());
		KRecvHistoryFileActivity files = Robolectric.buildActivity(KRecvHistoryFileActivity.class, detail).setup().get();
		waitForGroups(files.findViewById(com.drarivik.ShouJiKongService.R.id.recv_history_files), 1);
	}

	@Test
	public void leavingEditModeWithNothingSelectedShowsTheOpenActionAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TransferData received = new TransferData();
		MusicBean song = new MusicBean();
		song.setDisplayName("d.mp3");
		song.setPath(app.getCacheDir() + "/d.mp3");
		song.setSize(9);
		song.setState(TaskState.DONE);
		received.addMusic(song);
		assertTrue(HistoryDataHelper.addHistory(app, System.currentTimeMillis(), "PhoneY", received));

		TransferHistoryActivity history = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = waitForGroups(history.findViewById(IdRes.history_list), 1);
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
		Intent detail = shadowOf(history).getNextStartedActivityForResult().intent;
		KRecvHistoryFileActivity files = Robolectric.buildActivity(KRecvHistoryFileActivity.class, detail).setup().get();
		ExpandableListView fileList = waitForGroups(files.findViewById(com.drarivik.ShouJiKongService.R.id.recv_history_files), 1);
		View delete = files.findViewById(com.drarivik.ShouJiKongService.R.id.recv_history_delete);
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, fileList.findViewById(com.drarivik.ShouJiKongService.R.id.music_open).getVisibility());
		// Pressed again with nothing selected, the button leaves edit mode.
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, fileList.findViewById(com.drarivik.ShouJiKongService.R.id.music_open).getVisibility());
	}

	@Test
	public void aReceivedApksIconIsReadFromTheApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String apk = app.getCacheDir() + "/game.apk";
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, info);
		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.game", new BitmapDrawable(app.getResources(), icon));
		new IconLoader(app);
		assertSame(icon, IconLoader.loadApkIcon(apk));
	}

	private static ExpandableListView waitForGroups(View view, int count) throws InterruptedException {
		ExpandableListView list = (ExpandableListView) view;
		for (int i = 0; i < 200 && list.getExpandableListAdapter().getGroupCount() != count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getExpandableListAdapter().getGroupCount());
		return list;
	}
}
