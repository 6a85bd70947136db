package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.MediaTransferDBAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.MediaTransferEntity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The db plug-in as the host drives it: entry loaded by class name, context set, then handleSQL
 * by action and table name with the host's own beans, read back by reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class DBComptTest {
	/** Host-side download info: the plug-in reads it only through these getter names. */
	public static class HostDownload {
		public int getAppid() { return 7; }
		public String getPkname() { return "com.example.seven"; }
		public String getDownlaodurl() { return "http://127.0.0.1/7.apk"; }
		public long getAllSize() { return 1000; }
		public long getStartPos() { return 400; }
		public int getProgress() { return 40; }
		public int getDownloadstate() { return 0; }
	}

	/** Host-side push record. */
	public static class HostPush {
		private final long time;
		private final String title;
		HostPush(long time, String title) { this.time = time; this.title = title; }
		public int getType() { return 3; }
		public long getTimestamp() { return time; }
		public String getTitle() { return title; }
		public int getInsertType() { return 1; }
	}

	/** Host-side record of one app run. */
	public static class HostRun {
		private final String pkg;
		HostRun(String pkg) { this.pkg = pkg; }
		public String getPackageName() { return pkg; }
		public long getRunOneTime() { return 30; }
	}

	/** Host-side record of one app run on a given day (yyyyMMdd). */
	public static class HostDayRun extends HostRun {
		private final long date;
		HostDayRun(String pkg, long date) { super(pkg); this.date = date; }
		public long getDate() { return date; }
	}

	/** Host-side day range of a run-data query. */
	public static class HostRange {
		public long getStartDate() { return 20240101L; }
		public long getEndDate() { return 20240102L; }
	}

	private static Object plugin() throws Exception {
		Object compt = Class.forName("com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt").newInstance();
		compt.getClass().getMethod("setContext", android.content.Context.class).invoke(compt, RuntimeEnvironment.getApplication());
		return compt;
	}

	private static Object sql(Object compt, String action, Object data, int type, String table) throws Exception {
		Method m = compt.getClass().getMethod("handleSQL", String.class, Object.class, short.class, String.class);
		return m.invoke(compt, action, data, (short) type, table);
	}

	private static Object get(Object bean, String getter) throws Exception {
		return bean.getClass().getMethod(getter).invoke(bean);
	}

	@Test
	public void downloadTaskIsRecordedStoppedAndResumed() throws Exception {
		Object db = plugin();
		String t = "TABLE_NAME_MARKETDOWNLOADINGAPPLIST";
		sql(db, "DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", new HostDownload(), 1, t);
		sql(db, "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID", 7, 3, t);
		Object row = sql(db, "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 7, 5, t);
		assertEquals(1, get(row, "getDownloadstate"));
		assertEquals(40, get(row, "getProgress"));
		assertEquals(400L, get(row, "getStartPos"));
		assertEquals(1, ((List<?>) sql(db, "DownloadingAppDbAdapter.QUERY_DOWNLOAD_STOP_APP", null, 5, t)).size());

		// resume takes the host's infos and restarts their rows
		sql(db, "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS", Arrays.asList(new HostDownload()), 3, t);
		row = sql(db, "DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME", "com.example.seven", 5, t);
		assertEquals(0, get(row, "getDownloadstate"));

		sql(db, "DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", 7, 2, t);
		assertNull(sql(db, "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 7, 5, t));
	}

	@Test
	public void pushRecordIsReplacedByTypeAndOldTimestamp() throws Exception {
		Object db = plugin();
		String t = "TABLE_NAME_PUSHRECORDLIST";
		sql(db, "PushRecordAdapter.UPDATEORINSERT_RECORD_INFO", new HostPush(100, "old"), 6, t);
		HashMap<String, Object> change = new HashMap<String, Object>();
		change.put("old", new HostPush(100, "old"));
		change.put("new", new HostPush(200, "new"));
		sql(db, "PushRecordAdapter.UPDATEORINSERT_RECORD_INFO", change, 6, t);

		HashMap<String, String> key = new HashMap<String, String>();
		key.put("pushrecord_type", "3");
		key.put("pushrecord_createTime", "200");
		List<?> rows = (List<?>) sql(db, "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME", key, 5, t);
		assertEquals(1, rows.size());
		assertEquals("new", get(rows.get(0), "getTitle"));
		assertEquals(1, ((List<?>) sql(db, "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", "3", 5, t)).size());
	}

	@Test
	public void appRunsAreCountedAndRankedByRunTimes() throws Exception {
		Object db = plugin();
		String t = "TABLE_NAME_APPRUN";
		for (String pkg : new String[] { "com.example.b", "com.example.a", "com.example.b" }) {
			sql(db, "AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO", new HostRun(pkg), 6, t);
		}
		List<?> top = (List<?>) sql(db, "AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", 1, 5, t);
		assertEquals(1, top.size());
		assertEquals("com.example.b", get(top.get(0), "getPackageName"));
		assertEquals(2, get(top.get(0), "getRunTimes"));
		assertEquals(60L, get(top.get(0), "getTotalTime"));
	}

	@Test
	public void mediaUpdateOfNewPathInsertsTheRow() throws Exception {
		plugin();
		// the queued write of the media model, run here directly: an update that finds no row adds it
		MediaTransferDBAdapter adapter = new MediaTransferDBAdapter();
		MediaTransferEntity media = new MediaTransferEntity();
		media.setName("clip.mp4");
		media.setPath("/sdcard/DCIM/clip.mp4");
		adapter.handleSQL(MediaTransferDBAdapter.ACTION_UPD_ONEITEM, media, (short) 3);
		adapter.handleSQL(MediaTransferDBAdapter.ACTION_GET_ALLITEM, null, (short) 5);
		List<?> rows = (List<?>) adapter.getHandledData();
		assertNotNull(rows);
		assertEquals(1, rows.size());
		assertEquals("/sdcard/DCIM/clip.mp4", get(rows.get(0), "getPath"));
	}

	@Test
	public void appRunsOfOnePackageStayOnTheirOwnDays() throws Exception {
		Object db = plugin();
		String t = "TABLE_NAME_APPRUN";
		sql(db, "AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO", new HostDayRun("com.example.c", 20240101L), 6, t);
		sql(db, "AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO", new HostDayRun("com.example.c", 20240102L), 6, t);
		// the plug-in writes the runs on its own thread, one queued write each 500 ms
		HashMap<?, ?> days = null;
		for (int i = 0; i < 300 && (days == null || days.size() < 2); i++) {
			Thread.sleep(100);
			days = (HashMap<?, ?>) sql(db, "AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM", new HostRange(), 5, t);
		}
		assertEquals(20240101L, get(((HashMap<?, ?>) days.get(20240101L)).get("com.example.c"), "getDate"));
		assertEquals(20240102L, get(((HashMap<?, ?>) days.get(20240102L)).get("com.example.c"), "getDate"));
	}

	@Test
	public void unknownTypeOrNamesNeverReachTheDatabase() throws Exception {
		Object db = plugin();
		assertNull(sql(db, "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, 7, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST"));
		assertNull(sql(db, "NoSuchAdapter.QUERY", null, 5, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST"));
		assertTrue(sql(db, "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, 5, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST") instanceof List);
	}
}
