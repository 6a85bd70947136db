/*
 * Keeps an in-memory list of media transfer entities backed by the media_transfer_info table,
 * applies changes to it synchronously and queues each change for DbEngine to persist. The
 * singleton loads rows through MediaTransferDBAdapter when it is built, then verifyData prunes
 * entries whose file is gone. handleSQL converts each incoming object into a fresh
 * MediaTransferEntity, dispatches on cmdType to one execute method, and queues that converted
 * entity for any cmdType other than 5. Lookups depend on the entities' equals through contains and
 * indexOf.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DbEngine;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.MediaTransferDBAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IMediaTransferEntity;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.MediaTransferEntity;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.MediaTransferEntityConvert;

import java.io.File;
import java.util.ArrayList;

public class MediaTransferModel extends IDatabaseModel {

	public static final String TAG = MediaTransferModel.class.getSimpleName();

	public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS media_transfer_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, media_name VARCHAR,media_path VARCHAR,media_size INTEGER,media_duration INTEGER,media_thumbnail VARCHAR,media_create_time INTEGER,media_new_mark INTEGER,media_category INTEGER)";

	private static MediaTransferModel mInstance = null;
	private MediaTransferDBAdapter mAdapter = null;

	/**
	 * Created before loadDbData so the loaded rows can be appended to it. It is never null
	 * afterwards.
	 */
	private ArrayList<IMediaTransferEntity> mTransferEntities = null;

	private MediaTransferModel() {
		mTransferEntities = new ArrayList<IMediaTransferEntity>();
		mAdapter = new MediaTransferDBAdapter();
		mModelType = IDBModel.ModelType.Model_MediaTransfer;

		loadDbData();
	}

	public synchronized static MediaTransferModel getInstance() {
		if (mInstance == null) {
			mInstance = new MediaTransferModel();
		}
		return mInstance;
	}

	@Override
	protected boolean loadDbData() {
		// Uses kind 1 with cmdType 5. Only an ArrayList result is taken; anything else leaves the
		// list empty and skips verification.
		mAdapter.handleSQL(1,
				null, (short) 5);

		Object obj = mAdapter.getHandledData();

		if (obj != null && obj instanceof ArrayList<?>) {
			mTransferEntities.addAll((ArrayList<IMediaTransferEntity>) obj);
			verifyData();
		}

		return true;
	}

	@Override
	protected void saveDbData() {
	}
	
	// drops entries whose media file no longer exists and deletes them from the database
	private void verifyData(){
		
		// Collects null entries and entries whose path has no file on disk. For example, with
		// three entries where one file was deleted, that one is removed from memory and one delete
		// is queued.
		ArrayList<IMediaTransferEntity> mVerifiedList = new ArrayList<IMediaTransferEntity>();
		
		for (IMediaTransferEntity _entity : mTransferEntities) {
			
			if (_entity != null) {
				File _file = new File(_entity.getPath());
				if (_file != null && _file.exists()) {
					continue;
				}
				mVerifiedList.add(_entity);
			}else {
				mVerifiedList.add(_entity);
			}
		}
		
		if (!mVerifiedList.isEmpty()) {
			mTransferEntities.removeAll(mVerifiedList);
			for (IMediaTransferEntity _entity : mVerifiedList) {
				// Null entries are dropped from memory but not queued. Others use the same delete
				// path as executeDelete.
				if (_entity != null) {
					DbEngine
					.getInstance()
					.requestUpdate(
							new DbEngine.AsynUpdate(
									MediaTransferDBAdapter.ACTION_DEL_ONEITEM,
									_entity, (short) 2,
									mAdapter));
				}
			}
			
		}
	}

	@Override
	public synchronized Object handleSQL(int operType, Object SQlData,
			short cmdType) {
		Object obj = null;

		// Null input gives a null entity. Otherwise all nine fields are copied, so the execute
		// methods and the queued update see a new object rather than the caller's.
		IMediaTransferEntity _mediaTransferEntity = createMediaTransferEntity(SQlData);

		if (cmdType == 5) {
			obj = executeQuery(operType, _mediaTransferEntity);
		} else if (cmdType == 1) {
			obj = executeInsert(operType, _mediaTransferEntity);
		} else if (cmdType == 3) {
			obj = executeUpdata(operType, _mediaTransferEntity);
		} else if (cmdType == 2) {
			obj = executeDelete(operType, _mediaTransferEntity);
		} else if (cmdType == 6) {
			obj = executeOther(operType, _mediaTransferEntity);
		}

		if (cmdType != 5) {
			// The update is queued even when the entity is null or the execute step changed
			// nothing.
			DbEngine.getInstance().requestUpdate(
					new DbEngine.AsynUpdate(operType, _mediaTransferEntity, cmdType,
							mAdapter));
		}

		return obj;
	}

	public Object executeQuery(int operType, IMediaTransferEntity SQlData) {
		Object obj = null;
		switch (operType) {
		case MediaTransferDBAdapter.ACTION_GET_ALLITEM:

			// Returns the cache list itself, not a copy, so a caller that modifies it changes the
			// model's state outside the synchronized handleSQL.
			obj = mTransferEntities;
			break;

		default:
			break;
		}
		return obj;
	}

	public Object executeInsert(int operType, IMediaTransferEntity SQlData) {
		switch (operType) {
		case MediaTransferDBAdapter.ACTION_ADD_ONEITEM:
			if (SQlData != null) {
				// contains prevents a duplicate in memory, but handleSQL still queues the insert
				// for persistence.
				if (!mTransferEntities.contains(SQlData)) {
					mTransferEntities.add(SQlData);
				}
			}

			break;

		default:
			break;
		}
		return SQlData;
	}

	public Object executeUpdata(int operType, IMediaTransferEntity SQlData) {

		switch (operType) {
		case MediaTransferDBAdapter.ACTION_UPD_ONEITEM:

			if (SQlData != null) {
				// Works as an upsert: a matched entity gets only its name, new mark and thumbnail
				// overwritten, and an unmatched one is appended.
				int index = mTransferEntities.indexOf(SQlData);
				if (index >= 0) {
					mTransferEntities.get(index).setName(SQlData.getName());
					mTransferEntities.get(index).setNewMark(
							(SQlData.hasNewMark() ? 1 : 0));
					mTransferEntities.get(index).setThumbnail(
							SQlData.getThumbnail());
				} else {
					mTransferEntities.add(SQlData);
				}
			}

			break;
		default:
			break;
		}
		return SQlData;
	}

	public Object executeDelete(int operType, IMediaTransferEntity SQlData) {
		switch (operType) {
		case MediaTransferDBAdapter.ACTION_DEL_ONEITEM:
			if (SQlData != null && mTransferEntities.contains(SQlData)) {
				mTransferEntities.remove(SQlData);
			}
			break;

		default:
			break;
		}
		return SQlData;
	}

	public Object executeOther(int operType, IMediaTransferEntity SQlData) {
		return null;
	}

	private IMediaTransferEntity createMediaTransferEntity(Object SQlData) {

		MediaTransferEntity entity = null;

		if (SQlData == null) {
			return null;
		}
		entity = new MediaTransferEntity();
		MediaTransferEntityConvert convert = new MediaTransferEntityConvert(
				SQlData);

		entity.setID(convert.getID());
		entity.setName(convert.getName());
		entity.setPath(convert.getPath());
		entity.setThumbnail(convert.getThumbnail());
		entity.setSize(convert.getSize());
		entity.setDuration(convert.getDuration());
		entity.setCreateTime(convert.getCreateTime());
		entity.setNewMark(convert.hasNewMark() ? 1 : 0);
		entity.setCategory(convert.getCategory());

		return entity;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Databases older than version 28 get the table; newVersion is not consulted.
		if (oldVersion < 28) {
			db.execSQL(SQL_CREATE_TABLE);
		}
	}

}
