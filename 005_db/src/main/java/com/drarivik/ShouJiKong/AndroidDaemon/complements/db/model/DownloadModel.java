package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DownloadingAppDbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.DownloadInfoConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the download task table: turns the host's download infos (or app ids) into the
 * plug-in's beans and runs each command on DownloadingAppDbAdapter at once.
 */
public class DownloadModel extends IDatabaseModel {
	private static DownloadModel instance;
	private final DbAdapter dbAdapter = new DownloadingAppDbAdapter();

	private DownloadModel() {
		mModelType = ModelType.Model_DownloadApk;
	}

	public static synchronized DownloadModel getInstance() {
		if (instance == null) {
			instance = new DownloadModel();
		}
		return instance;
	}

	@Override
	protected boolean loadDbData() {
		return true;
	}

	@Override
	protected void saveDbData() {
	}

	@Override
	public synchronized Object handleSQL(int action, Object SQlData, short type) {
		boolean byIds = action == DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS
				|| action == DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPIDS
				|| action == DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS;
		Object data = SQlData;
		if (SQlData instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) SQlData) {
				list.add(byIds ? idOf(o) : new DownloadInfoConvert(o).clone());
			}
			data = list;
		} else if (SQlData != null && !(SQlData instanceof Integer) && !(SQlData instanceof String)) {
			data = new DownloadInfoConvert(SQlData).clone();
		}
		return runAdapter(dbAdapter, action, data, type);
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DownloadingAppDbAdapter.SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DownloadingAppDbAdapter.SQL_CREATE_TABLE);
	}
}
