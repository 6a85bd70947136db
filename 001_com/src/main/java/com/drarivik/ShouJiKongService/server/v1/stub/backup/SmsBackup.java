package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.drarivik.common.utils.log.Logger;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up six SMS folders under their folder names and restores each folder on its own.
 */
public final class SmsBackup extends BackupResult implements BackupModule {

	public final String smsBaseUri = "content://sms/";
	public final String inboxUri = "content://sms/inbox";
	public final String sentUri = "content://sms/sent";
	public final String draftUri = "content://sms/draft";
	public final String outboxUri = "content://sms/outbox";
	public final String failedUri = "content://sms/failed";
	public final String queuedUri = "content://sms/queued";
	// dates of the messages already in a folder, used to skip duplicates on restore
	HashSet<Long> seenDates;

	private Context context;
	
	/**
	 * Counts messages across all folders, not one folder. Returns 0 when the query returns null.
	 */
	@Override
	public final int getCount () {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(smsBaseUri);
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor == null)
			return 0;
		int count = 0;
		try {
			count = cursor.getCount();
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			} 
		}
		return count;
	}

	public SmsBackup (Context context) {
		seenDates = new HashSet<Long>();
		this.context = context;
	}

	/**
	 * Returns {"count", "data":[{address, body, date, type}]}, newest first. A null cursor yields
	 * an empty object, which restoreFolder later reports as code 12.
	 */
	private JSONObject queryMessages(String uriString) throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray messages = new JSONArray();
		Uri uri = Uri.parse(uriString);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { Sms._ID, Sms.ADDRESS, Sms.PERSON, Sms.BODY, Sms.DATE, Sms.TYPE }, null, null, "date desc");
		if (cursor != null) {
			try {
				int indexAddress = cursor.getColumnIndex(Sms.ADDRESS);
				int indexBody = cursor.getColumnIndex(Sms.BODY);
				int indexDate = cursor.getColumnIndex(Sms.DATE);
				int indexType = cursor.getColumnIndex(Sms.TYPE);
				while (cursor.moveToNext()) {
					String address = cursor.getString(indexAddress);
					String body = cursor.getString(indexBody);
					long date = cursor.getLong(indexDate);
					int type = cursor.getInt(indexType);
					JSONObject record = new JSONObject();
					record.put("address", address);
					record.put("body", body);
					record.put("date", date);
					record.put("type", type);
					messages.put(record);
				}
				result.put("count", messages.length());
				result.put("data", messages);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The keys written here are the folder names restoreFolder maps back to URIs.
	 */
	@Override
	public final JSONObject backup() {

		JSONObject obj = null;
		try {
			JSONObject data = new JSONObject();
			JSONObject inbox = queryMessages(inboxUri);
			JSONObject sent = queryMessages(sentUri);
			JSONObject draft = queryMessages(draftUri);
			JSONObject outbox = queryMessages(outboxUri);
			JSONObject failed = queryMessages(failedUri);
			JSONObject queued = queryMessages(queuedUri);
			data.put("inbox", inbox);
			data.put("sent", sent);
			data.put("draft", draft);
			data.put("outbox", outbox);
			data.put("failed", failed);
			data.put("queued", queued);
			obj = withResult(data, 0, "ok");
		} catch (JSONException e) {
			Logger.debug("SmsBackupManager", e.toString());
			obj = makeResult(10, "backup failed!");
		}

		return obj;
	}

	/**
	 * Replaces seenDates with the dates of one folder only, so duplicates are checked per folder.
	 * It must run before that folder's insert loop.
	 */
	private void loadDates(String uriString) {
		seenDates.clear();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(uriString);
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				int indexDate = cursor.getColumnIndex(Sms.DATE);
				while (cursor.moveToNext()) {
					long date = cursor.getLong(indexDate);
					Long ref = Long.valueOf(date);
					seenDates.add(ref);
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Returns code 10 when the folder key is missing, 12 when it has no "data" array, and 11 for
	 * an unknown name; otherwise 0 with restored and skipped counts. A message is skipped when any
	 * existing message in the folder has the same date in milliseconds, even if the body differs.
	 */
	private JSONObject restoreFolder(JSONObject data, String folderName) {
		JSONObject inbox = null;
		try {
			inbox = data.getJSONObject(folderName);
		} catch (JSONException e) {
			Logger.debug("SmsBackupManager", e.toString());
			return makeResult(10, "no subitem");
		}
		String folderUri = null;
		if (folderName.equals("inbox"))
			folderUri = inboxUri;
		else if (folderName.equals("sent"))
			folderUri = sentUri;
		else if (folderName.equals("draft"))
			folderUri = draftUri;
		else if (folderName.equals("outbox"))
			folderUri = outboxUri;
		else if (folderName.equals("failed"))
			folderUri = failedUri;
		else if (folderName.equals("queued"))
			folderUri = queuedUri;
		if (folderUri != null) {
			JSONObject obj = new JSONObject();
			JSONArray smsList;
			try {
				smsList = inbox.getJSONArray("data");
			} catch (JSONException e) {
				Logger.debug("SmsBackupManager", e.toString());
				return makeResult(12, "no subitem data!");
			}
			int count = smsList.length();
			int restored = 0;
			int skipped = 0;
			loadDates(folderUri);
			Uri uri = Uri.parse(folderUri);
			for (int i = 0; i < count; i++) {
				try {
					JSONObject aSms = smsList.getJSONObject(i);
					String address = aSms.optString("address", null);
					String body = aSms.optString("body", null);
					long date = aSms.getLong("date");
					int type = aSms.getInt("type");
					// seenDates is not updated by inserts, so entries in the same backup that
					// share a date are all inserted.
					if (!seenDates.contains(Long.valueOf(date))) {
						ContentValues values = new ContentValues();
						values.put("address", address);
						values.put("body", body);
						values.put("date", Long.valueOf(date));
						values.put("type", Integer.valueOf(type));
						context.getContentResolver().insert(uri, values);
						restored++;
					} else {
						skipped++;
					}
				} catch (JSONException e) {
					Logger.debug("SmsBackupManager", e.toString());
					// A malformed entry is left out; the rest of this folder is still restored.
					continue;
				}
			}
			try {
				obj.put("restored", restored);
				obj.put("skipped", skipped);
			} catch (JSONException e) {
			}
			return withResult(obj, 0, "ok!");
		} else {
			return makeResult(11, "unknown subitem!");
		}

	}

	/**
	 * Each folder's own result is nested under its name. The outer code is always 0, so per-folder
	 * failures show only inside.
	 */
	@Override
	public final JSONObject restore(JSONObject data) {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("inbox", restoreFolder(data, "inbox"));
			obj.put("sent", restoreFolder(data, "sent"));
			obj.put("draft", restoreFolder(data, "draft"));
			obj.put("outbox", restoreFolder(data, "outbox"));
			obj.put("failed", restoreFolder(data, "failed"));
			obj.put("queued", restoreFolder(data, "queued"));
		} catch (JSONException e) {

		}
		
		return withResult(obj, 0, "ok!");
	}

}
