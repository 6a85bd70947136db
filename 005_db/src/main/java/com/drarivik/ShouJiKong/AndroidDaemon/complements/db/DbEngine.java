/*
 * Routes database requests to per-table model singletons and runs a background worker that applies
 * queued adapter jobs one at a time. The worker and `requestUpdate` share the job list through
 * `updateLock`. The worker sleeps on `emptyCondition` while the list is empty, and `requestUpdate`
 * or `stop` signals it. The static helpers treat an `ArrayList` like a small table: they match
 * named fields by reflection to filter, sort, update or delete, and queries return clones. The
 * private constructor fills the name maps before it starts the worker, so the first `getInstance`
 * call also launches the thread.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DownloadingAppDbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IDownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppActionModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppMD5Model;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppReportModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.AppRunStatModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.DownloadModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.GameBoxModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.MediaTransferModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.PushRecordModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.ScreenUnlockDataModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.SmsFunUseStatModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.TimeLineAdModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model.UpgradeModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库操作类
 */
public final class DbEngine {
	/**
	 * Lazily created singleton; `getInstance` creates and reads it only inside a lock on the class
	 * object.
	 */
	private static DbEngine dbUtils = null;
	private static final String TAG = "DbEngine";
	/**
	 * FIFO queue of pending jobs, guarded by `updateLock`; producers append at the tail and the
	 * worker takes from index 0.
	 */
	private ArrayList<AsynUpdate> asynUpdates = new ArrayList<AsynUpdate>();
	private Lock updateLock = new ReentrantLock();
	/**
	 * The worker waits here while the queue is empty; `requestUpdate` signals it when a job
	 * arrives and `stop` signals it so the loop can see `bRun` cleared.
	 */
	private final Condition emptyCondition = updateLock.newCondition();
	/**
	 * Keeps the worker loop alive; `start` sets it and `stop` clears it, and `start` uses it to
	 * avoid launching a second thread.
	 */
	private boolean bRun = false;
	private Thread updateThread = null;

	private DbEngine() {
		// The maps must be filled before `start()` launches the worker.
		initTableAction();
		start();
	}

	public static DbEngine getInstance() {
		synchronized (DbEngine.class) {
			if (dbUtils == null) {
				dbUtils = new DbEngine();
			}
		}
		return dbUtils;
	}

	/**
	 * Resolves table constant names to the ids used by the integer `handleSQL` switch.
	 */
	private HashMap<String, Integer> tableMap = new HashMap<String, Integer>();
	/**
	 * Keys are "Adapter.ACTION" names; the codes are only distinct within one adapter prefix, e.g.
	 * 1 is both AppActionAdapter insert and AppMD5Adapter insert-or-upgrade, so the code alone
	 * does not identify the adapter.
	 */
	private HashMap<String, Integer> actionMap = new HashMap<String, Integer>();

	public static final int TABLE_NAME_MARKETAPPLIST = 1;
	public static final int TABLE_NAME_MARKETDOWNLOADINGAPPLIST = 2;
	public static final int TABLE_NAME_MARKETREPORTSAPPLIST = 3;
	public static final int TABLE_NAME_MARKETMD5APPLIST = 4;
	public static final int TABLE_NAME_APPRUN = 5;
	public static final int TABLE_NAME_PUSHRECORDLIST = 6;
	public static final int TABLE_NAME_SMSFUNUSE = 7;
	public static final int TABLE_NAME_APP_ACTION = 8;
	public static final int TABLE_NAME_GAMEBOX = 9;
	public static final int TABLE_NAME_MEDIATRANSFER = 10;
	public static final int TABLE_NAME_TIMELINE_AD = 11;
	public static final int TABLE_NAME_SCREEN_UNLOCK_DATA = 12;

	private void initTableAction() {
		tableMap.put("TABLE_NAME_MARKETAPPLIST", TABLE_NAME_MARKETAPPLIST);
		tableMap.put("TABLE_NAME_MARKETDOWNLOADINGAPPLIST",
				TABLE_NAME_MARKETDOWNLOADINGAPPLIST);
		tableMap.put("TABLE_NAME_MARKETREPORTSAPPLIST",
				TABLE_NAME_MARKETREPORTSAPPLIST);
		tableMap.put("TABLE_NAME_MARKETMD5APPLIST", TABLE_NAME_MARKETMD5APPLIST);
		tableMap.put("TABLE_NAME_APPRUN", TABLE_NAME_APPRUN);
		tableMap.put("TABLE_NAME_PUSHRECORDLIST", TABLE_NAME_PUSHRECORDLIST);
		tableMap.put("TABLE_NAME_SMSFUNUSE", TABLE_NAME_SMSFUNUSE);
		tableMap.put("TABLE_NAME_APP_ACTION", TABLE_NAME_APP_ACTION);
		tableMap.put("TABLE_NAME_GAMEBOX", TABLE_NAME_GAMEBOX);
		tableMap.put("TABLE_NAME_MEDIATRANSFER", TABLE_NAME_MEDIATRANSFER);
		tableMap.put("TABLE_NAME_TIMELINE_AD", TABLE_NAME_TIMELINE_AD);
		tableMap.put("TABLE_NAME_SCREEN_UNLOCK_DATA", TABLE_NAME_SCREEN_UNLOCK_DATA);

		actionMap.put("AppActionAdapter.INSERT_APPACTION_INFO", 1);
		actionMap.put("AppActionAdapter.QUERY_APPACTION_ORDER_BY_ACTIVETIME", 2);
		actionMap.put("AppActionAdapter.DELETE_ALL_APPACTION", 3);

		actionMap.put("AppDbAdapter.QUERY_ALL_UPGRADE_APP", 0);
		actionMap.put("AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_PKNAME", 1);
		actionMap.put("AppDbAdapter.UPGRADE_OR_INSERT_APP", 2);
		actionMap.put("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", 3);
		actionMap.put("AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_ID", 4);

		actionMap.put("AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST", 6);
		actionMap.put("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL", 7);
		actionMap.put("AppDbAdapter.DELETE_UPGRADE_BY_IDS", 8);

		// 0x100..0x102 are 256..258, kept apart from the small sequential codes of the same
		// adapter.
		actionMap.put("AppDbAdapter.INSERT_IGNORED_APP", 0x100);
		actionMap.put("AppDbAdapter.QUERY_IGNORED_APP_ALL", 0x101);
		actionMap.put("AppDbAdapter.DEL_IGNORED_APP_BY_PKNAME", 0x102);

		actionMap.put("AppMD5Adapter.INSERT_OR_UPGRADE_MD5", 1);
		actionMap.put("AppMD5Adapter.QUERY_APP_MD5_BY_PKNAME", 2);
		actionMap.put("AppMD5Adapter.QUERY_ALL_APP_MD5", 3);
		actionMap.put("AppMD5Adapter.UPDATE_APP_MD5_BY_PKNAME", 4);
		actionMap.put("AppMD5Adapter.INSERT_ALL_APP_MD5_ONETIME", 5);
		actionMap.put("AppMD5Adapter.DEL_APP_MD5_BY_PKNAME", 6);
		actionMap.put("AppMD5Adapter.INSERT_OR_UPGRADE_MD5_ONETIME", 7);

		actionMap.put("AppReportAdapter.INSERT_OR_UPGRADE_REPORT_APP", 1);
		actionMap.put("AppReportAdapter.QUERY_REPORT_APP_BY_ID", 2);
		actionMap.put("AppReportAdapter.DEL_REPORT_APP_BY_APPID", 3);
		actionMap.put("AppReportAdapter.QUERY_REPORT_APP_BY_IDS", 4);
		actionMap.put("AppReportAdapter.DEL_REPORT_APP_BY_APPIDS", 5);
		actionMap.put("AppReportAdapter.INSERT_ALL_REPORT_APP_BY_ONETIME", 6);
		actionMap.put("AppReportAdapter.QUERY_ALL_REPORT_APPS", 7);

		actionMap.put("AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO", 1);
		actionMap.put("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", 2);
		actionMap.put("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_TOTAL_TIME", 3);
		actionMap.put("AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM", 4);
		actionMap.put("AppRunStatAdapter.UPDATE_INSERT_APPRUN_DATA", 5);

		actionMap.put("AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS", 0x100);
		actionMap.put("AppRunStatAdapter.DELETE_ALL_APPSTAT_APPS", 0x101);

		actionMap.put("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", 0);
		actionMap.put("DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", 1);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", 2);
		actionMap.put("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", 3);
		actionMap.put("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 4);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID", 6);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", 7);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS", 8);

		actionMap.put("DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME", 10);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME", 11);
		actionMap.put("DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME", 12);
		actionMap.put("DownloadingAppDbAdapter.DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME", 13);
		actionMap.put("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPIDS", 14);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS", 15);
		actionMap.put("DownloadingAppDbAdapter.QUERY_DOWNLOAD_STOP_APP", 16);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS", 17);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS", 18);
		actionMap.put("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME", 19);
		actionMap.put("DownloadingAppDbAdapter.QUERY_DOWNLOAD_SUCCESS_APP", 20);
		actionMap.put("DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME", 21);

		actionMap.put("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", 1);
		actionMap.put("PushRecordAdapter.INSET_RECORD_INFO", 2);
		actionMap.put("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE", 3);
		actionMap.put("PushRecordAdapter.QUERY_RECORD_NUMBER_BY_TYPE", 4);
		actionMap.put("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE", 5);
		actionMap.put("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO", 6);
		actionMap.put("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME", 7);
		actionMap.put("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME", 8);
		actionMap.put("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME", 9);
		actionMap.put("PushRecordAdapter.QUERY_RECORD_INFO_BY_VISIBLE", 10);

		actionMap.put("SmsFunUseStatAdapter.ACTION_GET_ALLDATA", 1);
		actionMap.put("SmsFunUseStatAdapter.ACTION_ADD_ONEITEM", 2);
		actionMap.put("SmsFunUseStatAdapter.ACTION_DEL_ALLDATA", 4);

		actionMap.put("GameBoxAdapter.QUERY_ALL_GAMEBOX_BEANS", 0);
		actionMap.put("GameBoxAdapter.DELETE_GAMEBOX_BEAN_BY_PKNAME", 1);
		actionMap.put("GameBoxAdapter.INSERT_OR_UPDATE_BY_PKNAME", 2);
		actionMap.put("GameBoxAdapter.INSERT_ALL_LIST", 3);
		actionMap.put("GameBoxAdapter.QUERY_GAMEBOX_BEAN_BY_NAME", 4);

		actionMap.put("GameBoxAdapter.UPDATA_GAMEBOX_BEAN_BY_PKNAME", 5);
		actionMap.put("GameBoxAdapter.DELETE_GAMEBOX_BEANS", 6);

		actionMap.put("MediaTransferAdapter.ACTION_GET_ALLITEM", 1);
		actionMap.put("MediaTransferAdapter.ACTION_ADD_ONEITEM", 2);
		actionMap.put("MediaTransferAdapter.ACTION_DEL_ONEITEM", 3);
		actionMap.put("MediaTransferAdapter.ACTION_UPD_ONEITEM", 4);

		actionMap.put("TimeLineAdAdapter.QUERY_ALL_TIMELINEAD_BEANS", 0);
		actionMap.put("TimeLineAdAdapter.QUERY_TIMELINEAD_BEAN_BY_NAME", 1);
		actionMap.put("TimeLineAdAdapter.DELETE_ALL_TIMELINEAD_BEANS", 2);
		actionMap.put("TimeLineAdAdapter.DELETE_TIMELINEAD_BEAN_BY_PKNAME", 3);
		actionMap.put("TimeLineAdAdapter.INSERT_ALL_LIST", 4);
		actionMap.put("TimeLineAdAdapter.INSERT_OR_UPDATE_BY_PKNAME", 5);
		actionMap.put("TimeLineAdAdapter.UPDATA_GAMEBOX_BEAN_BY_PKNAME", 6);
		
		actionMap.put("ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA", 1);
		actionMap.put("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_BY_PARAM", 2);
		actionMap.put("ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA_DETAIL", 11);
		actionMap.put("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_DETAIL_BY_PARAM", 12);
		actionMap.put("ScreenUnlockDataAdapter.UPDATE_UNLOCK_DATA_REPORT", 13);
	}

	/**
	 * The table id picks which model singleton gets the request; action, data and type are passed
	 * through unchanged and the model's result is returned. An id outside 1..12 hits the empty
	 * default and yields null.
	 */
	public Object handleSQL(int action, Object SQlData, short type,
			int tableName) {
		Object ret = null;
		switch (tableName) {
		case TABLE_NAME_MARKETAPPLIST:
			ret = UpgradeModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_MARKETDOWNLOADINGAPPLIST:
			ret = DownloadModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_MARKETREPORTSAPPLIST:
			ret = AppReportModel.getInstance()
					.handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_MARKETMD5APPLIST:
			ret = AppMD5Model.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_APPRUN:
			ret = AppRunStatModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_PUSHRECORDLIST:
			ret = PushRecordModel.getInstance()
					.handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_SMSFUNUSE:
			ret = SmsFunUseStatModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_APP_ACTION:
			ret = AppActionModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_GAMEBOX:
			ret = GameBoxModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_MEDIATRANSFER:
			ret = MediaTransferModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_TIMELINE_AD:
			ret = TimeLineAdModel.getInstance().handleSQL(action, SQlData, type);
			break;
		case TABLE_NAME_SCREEN_UNLOCK_DATA:
			ret = ScreenUnlockDataModel.getInstance().handleSQL(action, SQlData, type);
			break;
		default:

		}
		return ret;
	}

	/**
	 * Both names must be map keys, otherwise null comes back without any model call. Example:
	 * action "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP" with table
	 * "TABLE_NAME_MARKETDOWNLOADINGAPPLIST" becomes action 2 and table 2, so DownloadModel gets
	 * `handleSQL(2, data, type)`. Only the numeric code is forwarded; the adapter prefix is not
	 * compared with the table.
	 */
	public Object handleSQL(String action, Object SQlData, short type,
			String tableName) {
		Object ret = null;

		if (tableMap.containsKey(tableName) && actionMap.containsKey(action)) {
			int actionInt = actionMap.get(action);
			int tableInt = tableMap.get(tableName);
			ret = handleSQL(actionInt, SQlData, type, tableInt);
		}

		return ret;
	}

	/**
	 * Stops the worker before closing the database through the helper; jobs still queued are not
	 * run.
	 */
	public void close() {
		stop();
		ShoujikongDbHelper.newInstance().closedb();
	}

	/**
	 * Not synchronized; the `bRun` check only keeps repeated calls from the same thread from
	 * starting a second worker.
	 */
	public void start() {
		if (!bRun) {
			bRun = true;
			updateThread = new Thread(new UpdateDBThread());
			updateThread.start();
		}
	}

	/**
	 * Clears the flag first, then signals under the lock so a worker blocked in `await` wakes,
	 * finds nothing or one last job, and leaves the loop. Jobs still in the list stay there.
	 */
	public void stop() {
		if (bRun) {
			bRun = false;
			updateLock.lock();
			emptyCondition.signal();
			updateLock.unlock();
			updateThread = null;
		}
	}

	/**
	 * A null job is ignored. A download-progress job, marked by `updateProgressAppId > 0`,
	 * replaces the tail job if that tail has the same app id. Example: queue [P(7)] plus new P'(7)
	 * gives [P'(7)], while [P(7), X(0)] plus P'(7) gives [P(7), X(0), P'(7)], because only the
	 * last entry is compared.
	 */
	public void requestUpdate(AsynUpdate asynUpdate) {
		if (asynUpdate != null) {
			updateLock.lock();
			int size = asynUpdates.size();
			// 为了保证下载进度信息一定更新，但是又不能放太多进度
			if (asynUpdate.updateProgressAppId > 0 && size > 0) {
				AsynUpdate lastUpdate = asynUpdates.get(size - 1);
				if (lastUpdate.updateProgressAppId == asynUpdate.updateProgressAppId) {
					asynUpdates.remove(size - 1);
				}
			}
			asynUpdates.add(asynUpdate);
			// When the worker is not running the job still stays queued and is picked up once
			// `start` runs the loop.
			if (bRun) {
				emptyCondition.signal();
			}
			updateLock.unlock();
		}
	}

	/**
	 * Thin `Runnable` so the worker loop can run on its own `Thread`.
	 */
	private class UpdateDBThread implements Runnable {

		@Override
		public void run() {
			updateDB();
		}
	}

	/**
	 * Worker loop. It locks, waits if the queue is empty, pops the head, then unlocks before
	 * calling `update()`, so producers are never blocked while database work runs. Every pass ends
	 * with a 500 ms sleep, which caps throughput at roughly two jobs per second.
	 */
	private void updateDB() {
		while (bRun) {
			updateLock.lock();
			try {
				// A single `if`, not a loop, so the worker can wake with an empty queue (for
				// example from `stop`); the size check below handles that case.
				if (asynUpdates.size() <= 0) {
					emptyCondition.await();
				}

				AsynUpdate asynUpdate = null;
				if (asynUpdates.size() > 0) {
					asynUpdate = asynUpdates.get(0);
					asynUpdates.remove(0);
				}

				// Released before the job runs; the job's `handleSQL` executes without
				// `updateLock` held.
				updateLock.unlock();

				if (asynUpdate != null)
					asynUpdate.update();

				// Applies after every pass, including passes that found no job.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt during `await` throws only after the lock is re-acquired, so it
				// must be released here.
				updateLock.unlock();
			}
		}
	}

	/**
	 * Comparator built from an "fieldName direction" string, such as "createTime desc", that
	 * orders objects by a field read through reflection.
	 */
	public static class MyComp<T> implements Comparator<T> {
		public final static int DESC = 1;
		public final static int ASC = 2;
		private int descOrAsc = ASC;
		private String fieldName;

		/**
		 * The string is split on single spaces and needs at least two parts, else
		 * RuntimeException. Only the exact lowercase "desc" gives descending. Example: "size desc"
		 * gives field size, DESC; "size DESC" gives ascending; "size" alone throws.
		 */
		MyComp(String orderByString) {
			String[] paras = orderByString.split(" ");
			if (paras == null || paras.length == 0 || paras.length < 2) {
				throw new RuntimeException("MyComp init error");
			}
			fieldName = paras[0];
			if ("desc".equals(paras[1])) {
				descOrAsc = DESC;
			}
		}

		@Override
		public int compare(T lhs, T rhs) {
			int result = 0;
			try {
				Field field = lhs.getClass().getDeclaredField(fieldName);
				field.setAccessible(true);
				Object lhsObject = field.get(lhs);
				Object rhsObject = field.get(rhs);
				if (lhsObject instanceof Comparable<?>) {
					@SuppressWarnings("unchecked")
					Comparable<Object> lhsComparable = (Comparable<Object>) lhsObject;
					result = lhsComparable.compareTo(rhsObject);
				}
				if (descOrAsc == DESC) {
					if (result > 0) {
						result = -1;
					} else if (result < 0) {
						result = 1;
					}
				}
			} catch (Exception e) {
			}
			return result;
		}

	}

	/**
	 * One condition: the named field of an element compared against `value` with one of the six
	 * `compareType` codes below.
	 */
	public static class WhereArg {
		public String fieldName;
		public Object value;
		public int compareType; // 1 =, 2 >, 3 <, 4 >=, 5 <=, 6 !=
		public static final int COMPARE_TYPE_EQUAL = 1;
		public static final int COMPARE_TYPE_GT = 2;
		public static final int COMPARE_TYPE_LT = 3;
		public static final int COMPARE_TYPE_GE = 4;
		public static final int COMPARE_TYPE_LE = 5;
		public static final int COMPARE_TYPE_NO_EQUAL = 6;
	}

	/**
	 * A null condition clears the whole list and returns its old size; unlike the list overload,
	 * `objects` must not be null here.
	 */
	public static <T> int deleteList(ArrayList<T> objects, WhereArg arg) {
		int ret = 0;

		if (arg == null) {
			ret = objects.size();
			objects.clear();
		} else {
			ArrayList<WhereArg> whereArgs = new ArrayList<WhereArg>();
			whereArgs.add(arg);
			ret = deleteList(objects, whereArgs);
		}

		return ret;
	}

	/**
	 * Returns the number removed. A null or empty list gives 0, and no conditions removes
	 * everything. Matches are collected first and removed afterwards, which avoids a
	 * ConcurrentModificationException from removing inside the for-each. `remove` uses `equals`,
	 * so each call drops the first equal element.
	 */
	public static <T> int deleteList(ArrayList<T> objects,
			ArrayList<WhereArg> whereArgs) {
		int ret = 0;

		if (objects == null || objects.size() == 0) {
			return ret;
		}

		if (whereArgs == null || whereArgs.size() == 0) {
			ret = objects.size();
			objects.clear();
		} else {
			ArrayList<T> deleteList = new ArrayList<T>();
			for (T object : objects) {
				if (object != null) {
					if (isFitCondition(whereArgs, object)) {
						deleteList.add(object);
					}
				}
			}
			for (T del : deleteList) {
				if (objects.remove(del)) {
					ret++;
				}
			}
		}

		return ret;
	}

	/**
	 * With a null condition this returns a plain shallow copy: elements are not cloned and
	 * `orderByString` is ignored. A non-null condition goes through the filtering, sorting and
	 * cloning overload.
	 */
	public static <T> ArrayList<T> queryList(ArrayList<T> objects,
			WhereArg arg, String orderByString) {
		ArrayList<T> ret = null;
		if (arg == null) {
			ret = new ArrayList<T>(objects);
		} else {
			ArrayList<WhereArg> whereArgs = new ArrayList<WhereArg>();
			whereArgs.add(arg);
			ret = queryList(objects, whereArgs, orderByString);
		}

		return ret;
	}

	/**
	 * A null or empty source returns null, not an empty list. Elements must satisfy every
	 * condition, results are sorted when there are at least two, and then cloned. If nothing
	 * matches, `deepCopy` of the empty list also yields null. Elements without a public `clone()`
	 * are dropped from the result.
	 */
	public static <T> ArrayList<T> queryList(ArrayList<T> objects,
			ArrayList<WhereArg> whereArgs, String orderByString) {
		ArrayList<T> ret = null;
		ArrayList<T> queryList = null;

		if (objects == null || objects.size() == 0) {
			return ret;
		}

		if (whereArgs == null || whereArgs.size() == 0) {
			queryList = new ArrayList<T>(objects);
		} else {
			queryList = new ArrayList<T>();
			for (T object : objects) {
				if (object != null) {
					if (isFitCondition(whereArgs, object)) {
						queryList.add(object);
					}
				}
			}
		}

		if (orderByString != null && queryList.size() > 1) {
			Collections.sort(queryList, new MyComp<T>(orderByString));
		}

		ret = deepCopy(queryList);

		return ret;
	}

	/**
	 * Same flow as `queryList`, but an element is kept when any single condition holds, via
	 * `isFitConditionOR`.
	 */
	public static <T> ArrayList<T> queryListOR(ArrayList<T> objects,
			ArrayList<WhereArg> whereArgs, String orderByString) {
		ArrayList<T> ret = null;
		ArrayList<T> queryList = null;

		if (objects == null || objects.size() == 0) {
			return ret;
		}

		if (whereArgs == null || whereArgs.size() == 0) {
			queryList = new ArrayList<T>(objects);
		} else {
			queryList = new ArrayList<T>();
			for (T object : objects) {
				if (object != null) {
					if (isFitConditionOR(whereArgs, object)) {
						queryList.add(object);
					}
				}
			}
		}

		if (orderByString != null && queryList.size() > 1) {
			Collections.sort(queryList, new MyComp<T>(orderByString));
		}

		ret = deepCopy(queryList);

		return ret;
	}

	/**
	 * AND test: `ret` starts true and the first failing condition stops the loop. The field value
	 * and `arg.value` must both be Comparable (so a null field fails). Example: field 5, value 3,
	 * GE gives a positive result, which GE allows, so it passes; field 3, value 3, NO_EQUAL gives
	 * 0, which NO_EQUAL does not allow, so it fails. A missing field or a `compareTo` type
	 * mismatch throws and counts as failure.
	 */
	private static boolean isFitCondition(ArrayList<WhereArg> whereArgs,
			Object object) {
		boolean ret = true;

		if (object == null) {
			ret = false;
		} else if (whereArgs != null && whereArgs.size() != 0) {
			for (WhereArg arg : whereArgs) {
				try {
					Field field = object.getClass().getDeclaredField(
							arg.fieldName);
					field.setAccessible(true);
					Object finalFieldObject = field.get(object);
					if (finalFieldObject instanceof Comparable<?>
							&& arg.value instanceof Comparable) {
						Comparable<Object> lhsComparable = (Comparable<Object>) finalFieldObject;
						int compareResult = lhsComparable
								.compareTo(arg.value);
						if (compareResult == 0) {
							if (arg.compareType != WhereArg.COMPARE_TYPE_EQUAL
									&& arg.compareType != WhereArg.COMPARE_TYPE_GE
									&& arg.compareType != WhereArg.COMPARE_TYPE_LE) {
								ret = false;
							}
						} else if (compareResult < 0) {
							if (arg.compareType != WhereArg.COMPARE_TYPE_LT
									&& arg.compareType != WhereArg.COMPARE_TYPE_NO_EQUAL
									&& arg.compareType != WhereArg.COMPARE_TYPE_LE) {
								ret = false;
							}
						} else if (compareResult > 0) {
							if (arg.compareType != WhereArg.COMPARE_TYPE_GT
									&& arg.compareType != WhereArg.COMPARE_TYPE_NO_EQUAL
									&& arg.compareType != WhereArg.COMPARE_TYPE_GE) {
								ret = false;
							}
						}
					} else {
						ret = false;
					}

					if (!ret) {
						break;
					}
				} catch (Exception e) {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * OR test: `ret` starts false and the first satisfied condition stops the loop. An empty or
	 * null condition list matches every non-null object. Conditions whose field is missing or not
	 * Comparable simply do not contribute.
	 */
	private static boolean isFitConditionOR(ArrayList<WhereArg> whereArgs,
			Object object) {
		boolean ret = false;

		if (object == null) {
			ret = false;
		} else if (whereArgs == null || whereArgs.size() == 0) {
			ret = true;
		} else {
			for (WhereArg arg : whereArgs) {
				try {
					Field field = object.getClass().getDeclaredField(
							arg.fieldName);
					field.setAccessible(true);
					Object finalFieldObject = field.get(object);
					if (finalFieldObject instanceof Comparable<?>
							&& arg.value instanceof Comparable) {
						Comparable<Object> lhsComparable = (Comparable<Object>) finalFieldObject;
						int compareResult = lhsComparable
								.compareTo(arg.value);
						if (compareResult == 0) {
							if (arg.compareType == WhereArg.COMPARE_TYPE_EQUAL
									|| arg.compareType == WhereArg.COMPARE_TYPE_GE
									|| arg.compareType == WhereArg.COMPARE_TYPE_LE) {
								ret = true;
							}
						} else if (compareResult < 0) {
							if (arg.compareType == WhereArg.COMPARE_TYPE_LT
									|| arg.compareType == WhereArg.COMPARE_TYPE_NO_EQUAL
									|| arg.compareType == WhereArg.COMPARE_TYPE_LE) {
								ret = true;
							}
						} else if (compareResult > 0) {
							if (arg.compareType == WhereArg.COMPARE_TYPE_GT
									|| arg.compareType == WhereArg.COMPARE_TYPE_GE
									|| arg.compareType == WhereArg.COMPARE_TYPE_NO_EQUAL) {
								ret = true;
							}
						}
					} else {
						ret = false;
					}

					if (ret) {
						break;
					}
				} catch (Exception e) {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * A null `arg` becomes a list holding null. Reading `arg.fieldName` then throws inside
	 * `isFitCondition`, so nothing is updated, unlike `deleteList` and `queryList`, where a null
	 * condition means every row.
	 */
	public static <T> void updateList(ArrayList<T> objects,
			HashMap<String, Object> upateValues, WhereArg arg) {
		ArrayList<WhereArg> whereArgs = new ArrayList<WhereArg>();
		whereArgs.add(arg);

		updateList(objects, upateValues, whereArgs);
	}

	/**
	 * Mutates the matching elements in place, not copies. An empty condition list makes every
	 * non-null element match. Each map entry is written into the field of the same name, and a
	 * missing field or an incompatible value type is skipped silently while the remaining entries
	 * are still applied.
	 */
	public static <T> void updateList(ArrayList<T> objects,
			HashMap<String, Object> upateValues, ArrayList<WhereArg> whereArgs) {

		if (objects == null || objects.size() == 0) {
			return;
		}

		if (upateValues == null || upateValues.size() == 0) {
			return;
		}

		for (T object : objects) {
			if (object != null) {
				if (isFitCondition(whereArgs, object)) {
					Iterator<Map.Entry<String, Object>> iter = upateValues
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Object> entry = iter.next();
						try {
							Field field = object.getClass().getDeclaredField(
									entry.getKey());
							field.setAccessible(true);
							field.set(object, entry.getValue());
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Unchecked cast; the result is null when `src` is null or empty, because `copyObject` returns
	 * null in both cases.
	 */
	public static <T> ArrayList<T> deepCopy(ArrayList<T> src) {
		return (ArrayList<T>) copyObject(src);
	}

	/**
	 * `getMethod("clone")` finds only a public `clone()`, so a class that does not override
	 * `clone` as public cannot be copied. For a List, each element's clone is collected into a new
	 * ArrayList, and null or uncloneable elements are omitted. For a Map, values are cloned into a
	 * new HashMap while the keys are shared. Any other object yields its clone or null, and an
	 * empty List or Map yields null.
	 */
	public static Object copyObject(Object src) {
		Object ret = null;

		if (src == null) {
			ret = null;
		} else if (src instanceof List<?>) {
			List<?> srcList = (List<?>) src;
			if (srcList != null && srcList.size() > 0) {
				List<Object> destList = new ArrayList<Object>();
				for (Object srcObject : srcList) {
					if (srcObject != null) {
						try {
							Method method = srcObject.getClass().getMethod(
									"clone");
							destList.add(method.invoke(srcObject));
						} catch (Exception e) {
						}
					}
				}

				ret = destList;
			}
		} else if (src instanceof Map<?, ?>) {
			Map<?, ?> srcMap = (Map<?, ?>) src;
			if (srcMap != null && srcMap.size() > 0) {
				Map<Object, Object> destMap = new HashMap<Object, Object>();
				for (Object srcKey : srcMap.keySet()) {
					Object srcObject = srcMap.get(srcKey);
					if (srcObject != null) {
						try {
							Method method = srcObject.getClass().getMethod(
									"clone");
							destMap.put(srcKey, method.invoke(srcObject));
						} catch (Exception e) {
						}
					}
				}

				ret = destMap;
			}
		} else {
			try {
				Method method = src.getClass().getMethod("clone");
				ret = method.invoke(src);
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * A queued unit of work: the arguments for one `dbAdapter.handleSQL` call, applied later on
	 * the worker thread.
	 */
	public static class AsynUpdate {
		public int action;
		public Object sqlData;
		public short type;
		public DbAdapter dbAdapter;

		/**
		 * Non-zero only for download-progress jobs; `requestUpdate` uses it to replace a same-app
		 * job at the queue tail.
		 */
		public int updateProgressAppId;

		public AsynUpdate(int action, Object sqlData, short type,
				DbAdapter dbAdapter) {
			this.action = action;
			this.sqlData = sqlData;
			this.type = type;
			this.dbAdapter = dbAdapter;
			this.updateProgressAppId = 0;

			// action 2 is the download progress update
			if (dbAdapter instanceof DownloadingAppDbAdapter) {
				// The app id comes from the data object; an id of 0 or below disables coalescing,
				// because `requestUpdate` requires a value above 0.
				if (action == 2
						&& sqlData instanceof IDownloadInfo) {
					updateProgressAppId = ((IDownloadInfo) sqlData).getAppid();
				}
			}
		}

		/**
		 * Runs on the worker thread with no lock held. The adapter's return value is discarded,
		 * and a null adapter makes the job a no-op.
		 */
		public void update() {
			if (dbAdapter != null) {
				dbAdapter.handleSQL(action, sqlData, type);
			}
		}
	}

}
