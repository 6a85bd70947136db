package com.drarivik.ShouJiKong.AndroidDaemon.ui.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.PushRecordProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotice;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.ShouJiKong.service.apprundb.PushRecordManager;
import com.drarivik.stat.PathTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The message centre (page 37) lists the push records stored the way the push service stores
 * them, those of display usage 1 only. Robolectric has one process, so the app runs as the
 * daemon process, whose table calls go straight to the db component.
 */
@RunWith(RobolectricTestRunner.class)
// Own sandbox: the db helper is a singleton holding an earlier test's database and its push records.
@Config(application = DaemonProcessApp.class, instrumentedPackages = "com.drarivik.ShouJiKong.AndroidDaemon.complements.db")
public class MsgCenterPageTest {

	private static void store(String title, int displayUsage, long receiveTime) {
		PushNotice notice = new PushNotice();
		notice.setAction(10101);
		notice.setTitle(title);
		notice.setNotice(title);
		notice.setMessage("{\"cardPaper\":\"" + title + "\"}");
		notice.setDisplayType(displayUsage);
		notice.setReceiveTime(receiveTime);
		notice.setStartTime(receiveTime);
		notice.setEndTime(receiveTime + 3600000L);
		DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
				PushRecord.fromPushItem(notice), SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
	}

	@Test
	public void storedMessagesOfTheCentreAreListed() {
		long now = System.currentTimeMillis();
		store("New puzzles this week", 1, now);
		store("Shown once, not kept", 2, now + 1);

		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(37, 1, null, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		MsgCenterActivity page = Robolectric.buildActivity(MsgCenterActivity.class, intent).setup().get();
		ListAdapter list = ((ListView) page.findViewById(IdRes.msg_center_list)).getAdapter();
		assertEquals(2, list.getCount());
		assertEquals("New puzzles this week", ((DetailBean) list.getItem(1)).getPlainText());
	}

	@Test
	public void aLaterPushGetsTheSmallerSortKey() {
		PushNotice first = new PushNotice();
		first.setAction(10101);
		first.setReceiveTime(1700000000000L);
		PushNotice minuteLater = new PushNotice();
		minuteLater.setAction(10101);
		minuteLater.setReceiveTime(1700000060000L);
		int firstKey = PushRecord.fromPushItem(first).toAppPushInfo().getSortKey();
		int laterKey = PushRecord.fromPushItem(minuteLater).toAppPushInfo().getSortKey();
		assertTrue(laterKey < firstKey);
	}

	@Test
	public void clearRecordsRemovesTheListedRecords() {
		store("Listed, then cleared", 2, System.currentTimeMillis());
		PushRecordManager records = PushRecordManager.getInstance();
		records.clearRecords();
		assertNull(records.listRecords());
	}

	@Test
	public void deleteByTypeThroughTheProxyKeepsOtherTypes() {
		long now = System.currentTimeMillis();
		store("Of the deleted type", 2, now);
		PushNotice other = new PushNotice();
		other.setAction(10102);
		other.setTitle("Of another type");
		other.setDisplayType(2);
		other.setReceiveTime(now + 1);
		DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
				PushRecord.fromPushItem(other), SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");

		PushRecordProxy proxy = new PushRecordProxy();
		proxy.setService(PushRecordManager.getInstance());
		proxy.execute("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE", "10101", SQLType.DELETE);
		assertNull(PushRecordManager.getInstance().listRecordsFor("10101"));
		assertNotNull(PushRecordManager.getInstance().listRecordsFor("10102"));
		assertEquals(1, PushRecordManager.getInstance().listRecordsFor("10102").size());
	}
}
