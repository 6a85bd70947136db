/*
 * Holds the timeline ad beans in memory and defines the timeline_ad table that backs them. One
 * lazily created instance loads its list through a TimeLineAdAdapter when built, and handleSQL
 * hands each request to that same adapter and returns its handled data. The private insert helper
 * merges incoming beans into the cached list by package name, and the query helper returns that
 * list for action 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DbEngine;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.TimeLineAdAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ITimeLineAdBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.TimeLineAdBeanConvert;

import java.util.ArrayList;

/**
 * 此类为时间轴广告相关数据
 */

public class TimeLineAdModel extends IDatabaseModel {

	private static final String TAG = "TimeLineAdModel";
	/**
	 * Created once, inside getInstance under the class lock.
	 */
	private static TimeLineAdModel mTimeLineModel;
	private ArrayList<ITimeLineAdBean> mTimeLineAdBeans;

	/**
	 * Keeps the last data passed to handleSQL; executeInsert replaces it with a deep copy of the
	 * converted beans.
	 */
	Object copySqlData = null;
	private DbAdapter dbAdapter = new TimeLineAdAdapter();

	private TimeLineAdModel() {
		mModelType = IDBModel.ModelType.Model_TimeLineAd;
		// Building the instance loads the list, so the first getInstance call does a database
		// read.
		loadDbData();
	}

	public static synchronized TimeLineAdModel getInstance() {
		if (mTimeLineModel == null) {
			mTimeLineModel = new TimeLineAdModel();
		}

		return mTimeLineModel;
	}

	@Override
	protected boolean loadDbData() {
		// The adapter's result is read straight after this call, so the two steps must stay in
		// this order.
		dbAdapter.handleSQL(0,
				null, (short) 5);

		mTimeLineAdBeans = (ArrayList<ITimeLineAdBean>) dbAdapter
				.getHandledData();
		// A null result becomes an empty list, so the size and get loops elsewhere never see null.
		if (mTimeLineAdBeans == null) {
			mTimeLineAdBeans = new ArrayList<ITimeLineAdBean>();
		}

		return true;
	}

	@Override
	protected void saveDbData() {
	}

	@Override
	public synchronized Object handleSQL(int action, Object SQlData,
			short type) {
		copySqlData = SQlData;

		// The method is synchronized so another thread on this instance cannot run its own request
		// between this call and the getHandledData read.
		dbAdapter.handleSQL(action, SQlData, type);
		Object obj = dbAdapter.getHandledData();

		return obj;
	}

	private Object executeInsert(int action, Object SQlData) {
		switch (action) {
		case 4:
			if (SQlData instanceof ArrayList<?>) {
				ArrayList<Object> mParams = (ArrayList<Object>) SQlData;
				if (mParams != null && mParams.size() > 0) {

					ArrayList<ITimeLineAdBean> infos = new ArrayList<ITimeLineAdBean>();
					ArrayList<ITimeLineAdBean> addInfos = new ArrayList<ITimeLineAdBean>();

					for (Object param : mParams) {
						if (param != null) {
							ITimeLineAdBean info = new TimeLineAdBeanConvert(
									param);
							// Beans with an empty package name are not merged into the cache but
							// are still added to infos.
							if (!TextUtils.isEmpty(info.getPkname())) {
								int index = containsPkName(info.getPkname());
								if (index > -1) {
									updateTimelineAdBoxBean(info, index);
								} else {
									// A clone is stored rather than info itself, and it is
									// appended only after the loop.
									addInfos.add(info.clone());
								}
							}
							infos.add(info);

						}

					}

					// containsPkName searches only the cached list, so two new beans in one batch
					// that share package name "a" are both appended.
					if (addInfos != null && addInfos.size() > 0) {
						mTimeLineAdBeans.addAll(addInfos);
					}
					copySqlData = DbEngine.deepCopy(infos);
				}
			}
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Only these five fields are overwritten; any other fields of the cached bean keep their old
	 * values.
	 */
	private void updateTimelineAdBoxBean(ITimeLineAdBean info, int index) {
		ITimeLineAdBean timeLineAdBoxBean = mTimeLineAdBeans.get(index);
		if (timeLineAdBoxBean != null && info != null) {

			timeLineAdBoxBean.setPkname(info.getPkname());
			timeLineAdBoxBean.setPushTime(info.getPushTime());
			timeLineAdBoxBean.setStartIndex(info.getStartIndex());
			timeLineAdBoxBean.setAppId(info.getAppId());
			timeLineAdBoxBean.setReportTime(info.getReportTime());
		}
	}

	/**
	 * Returns the first matching index, or -1 when none matches; pkname must be non-null.
	 */
	private int containsPkName(String pkname) {
		int index = -1;

		for (int i = 0; i < mTimeLineAdBeans.size(); i++) {
			ITimeLineAdBean timeLineAdBoxBean = mTimeLineAdBeans.get(i);
			if (timeLineAdBoxBean != null
					&& pkname.equals(timeLineAdBoxBean.getPkname())) {
				index = i;
				break;

			}
		}

		return index;
	}

	private Object executeDelete(int action, Object SQlData) {
		switch (action) {
		default:
			break;
		}
		return null;
	}

	private Object executeUpdata(int action, Object SQlData) {
		switch (action) {

		default:
			break;
		}
		return null;
	}

	private Object executeQuery(int action, Object SQlData) {
		Object obj = null;
		switch (action) {
		case 0:
			// Returns the cached list itself, so callers see later inserts.
			obj = mTimeLineAdBeans;
			break;
		default:
			break;
		}
		return obj;
	}

	private Object executeOther(int action, Object SQlData) {
		return null;
	}

	/**
	 * 创建timeline_ad数据表
	 * 
	 * @param db
	 */
	public static void onCreate(SQLiteDatabase db) {
		// Columns are app_id, start_index, package_name, push_time and report_time, under an
		// autoincrement _id key.
		db.execSQL("CREATE TABLE IF NOT EXISTS timeline_ad"
				+ "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "

				+ "app_id" + " INTEGER," + "start_index"
				+ " INTEGER," + "package_name" + " VARCHAR,"
				+ "push_time" + " VARCHAR,"
				+ "report_time" + " VARCHAR" + ")");
	}

	/**
	 * 数据库版本不高于30时创建timeline_ad数据表
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Upgrading from version 30 runs the create, while from 31 it is skipped; IF NOT EXISTS
		// keeps a repeat harmless.
		if (oldVersion <= 30) {
			db.execSQL("CREATE TABLE IF NOT EXISTS timeline_ad"
					+ "("
					+ "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ "app_id" + " INTEGER,"
					+ "start_index" + " INTEGER,"
					+ "package_name" + " VARCHAR,"
					+ "push_time" + " VARCHAR,"
					+ "report_time" + " VARCHAR" + ")");
		}

	}
}
