/*
 * Backs up and restores device contacts as JSON through the Android contacts provider. backup
 * walks every contact row and, for each, runs separate phone and email queries keyed by contact
 * id, producing name, phone and email arrays. restore first snapshots the existing contacts into a
 * RecordIndex, with phones as keywords and emails as aliases. It then matches each backup entry by
 * name: a match only gets the phone and email rows it lacks, and no match creates a new raw
 * contact with a name row plus all its phones and emails.
 */
package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.drarivik.ShouJiKongService.server.v1.stub.backup.records.Record;
import com.drarivik.ShouJiKongService.server.v1.stub.backup.records.RecordIndex;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsBackup extends BackupResult implements BackupModule {
	
	private Context context;
	/**
	 * The same contacts URI is read by backup, by the restore snapshot and by getCount, so all
	 * three see the same set of contact rows.
	 */
	private final String contactsUri = "content://com.android.contacts/contacts";
	
	public ContactsBackup(Context context) {
		this.context = context;
	}

	@Override
	public final JSONObject backup() {
		JSONObject obj = null;
		try {
			JSONObject data = buildContactsJson();
			// Code 0 marks success; a JSONException while building the data yields code 10 and no
			// contact data.
			obj = withResult(data, 0, "ok");
		} catch (JSONException e) {
			Logger.debug("ContactsManger", e.toString());
			obj = makeResult(10, "backup failed!");
		}
		return obj;
	}

	/**
	 * Builds the lookup used by restore, with one Record per contact row, holding its id and
	 * display name.
	 */
	private RecordIndex loadContacts() {
		RecordIndex recordIndex = new RecordIndex();
		Uri uri = Uri.parse(contactsUri);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				int indexId = cursor.getColumnIndex(PhoneLookup._ID);
				int indexName = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				while (cursor.moveToNext()) {
					long id = cursor.getLong(indexId);
					String name = cursor.getString(indexName);
					Record record = new Record(id, name);
					// The contact id is put straight into the selection, so each query returns
					// only that contact's phone rows.
					Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
					try {
						while (phones.moveToNext()) {
							String phoneNum = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							record.addKeyword(phoneNum);
						}
					} finally {
						phones.close();
					}
					Cursor emails = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + id, null, null);
					try {
						while (emails.moveToNext()) {
							String email = emails.getString(emails.getColumnIndex(Email.DATA));
							// Email addresses are kept as aliases, apart from phone keywords, so
							// restore checks the two kinds separately.
							record.addAlias(email);
						}
					} finally {
						emails.close();
					}
					recordIndex.add(record);
				}
			} finally {
				cursor.close();
			}
		}
		return recordIndex;
	}

	/**
	 * Returns the id of the first raw contact under this contact, or -1 when the query gives no
	 * cursor or no rows; restore attaches new data rows to that raw contact.
	 */
	private long findRawContactId(long contactId) {
		long rawId = -1;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID + " = " + contactId, null, null);
		if (cursor == null) { return rawId; }
		try {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(RawContacts._ID);
				rawId = cursor.getLong(index);
			}
		} finally {
			cursor.close();
		}
		return rawId;
	}

	@Override
	public final JSONObject restore(JSONObject data) {
		// save the local backup to databases
		int restored = 0;
		int skipped = 0;
		// The snapshot is taken once, before any insert, so rows added during this loop are not
		// looked up again.
		RecordIndex index = loadContacts();
		JSONObject obj = new JSONObject();
		ContentResolver cr = context.getContentResolver();
		try {
			// Each backup entry must have "name", "phone" and "email"; if any is missing, the
			// whole call returns code 1, and rows already inserted for earlier entries remain.
			JSONArray contacts = data.getJSONArray("data");
			int count = contacts.length();
			for (int i = 0; i < count; i++) {
				boolean needUpdate = false;
				JSONObject aContact = contacts.getJSONObject(i);
				String name = aContact.getString("name");
				// Matching is by exact display name; a null result sends the entry down the
				// new-contact branch.
				Record record = index.get(name);
				JSONArray phones = aContact.getJSONArray("phone");
				JSONArray emails = aContact.getJSONArray("email");
				// Example: the backup has name "Ann" with phones ["1","2"], and the device's Ann
				// has only "1". The first pass sets needUpdate, the second inserts "2", and
				// restored grows by one. Had both numbers existed, skipped would grow instead.
				if (record != null) {
					// check records
					for (int phoneIndex = 0; phoneIndex < phones.length(); phoneIndex++) {
						String phone = phones.getString(phoneIndex);
						if (!record.hasKeyword(phone)) {
							needUpdate = true;
						}
					}
					for (int emailIndex = 0; emailIndex < emails.length(); emailIndex++) {
						String email = emails.getString(emailIndex);
						if (!record.hasAlias(email)) {
							needUpdate = true;
						}
					}
					// update
					if (needUpdate) {
						// update none-existing datas;
						ContentValues values = new ContentValues();
						long rawId = findRawContactId(record.getId());
						// A matched contact without a raw contact is passed over and added to
						// neither counter.
						if (rawId == -1) { continue; }
						for (int phoneIndex = 0; phoneIndex < phones.length(); phoneIndex++) {
							String phone = phones.getString(phoneIndex);
							if (!record.hasKeyword(phone)) {
								values.clear();
								values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
								values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
								values.put("data1", phone);
								values.put("data2", 2);
								cr.insert(ContactsContract.Data.CONTENT_URI, values);
								needUpdate = true;
							}
						}
						for (int emailIndex = 0; emailIndex < emails.length(); emailIndex++) {
							String email = emails.getString(emailIndex);
							if (!record.hasAlias(email)) {
								values.clear();
								values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
								values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
								values.put("data1", email);
								values.put("data2", 2);
								cr.insert(ContactsContract.Data.CONTENT_URI, values);
								needUpdate = true;
							}
						}
					}
					// Reached when every phone and email of a matched entry already exists, so
					// nothing was written.
					if (!needUpdate) {
						skipped++;
						continue;
					}
				} else {
					// insert a new contact
					ContentValues values = new ContentValues();
					// An empty insert creates the raw contact first, because every data row below
					// needs its id.
					Uri newUri = cr.insert(RawContacts.CONTENT_URI, values);
					// parseId reads the numeric id at the end of the URI that insert returned.
					long rawId = ContentUris.parseId(newUri);
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
					values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
					values.put("data2", name);
					cr.insert(ContactsContract.Data.CONTENT_URI, values);
					for (int ix = 0; ix < phones.length(); ix++) {
						String phone = phones.getString(ix);
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
						values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
						values.put("data1", phone);
						values.put("data2", 2);
						cr.insert(ContactsContract.Data.CONTENT_URI, values);
					}
					for (int ix = 0; ix < emails.length(); ix++) {
						String email = emails.getString(ix);
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
						values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
						values.put("data1", email);
						values.put("data2", 2);
						cr.insert(ContactsContract.Data.CONTENT_URI, values);
					}
				}
				// Counts both contacts that gained data rows and newly created contacts.
				restored++;
			}
		} catch (JSONException e) {
			Logger.debug("ContactsManger", e.toString());
			return makeResult(1, "parse json data failed!");
		}
		// Counts are put only after the loop finishes without a parse error; a failed put is
		// ignored, and ok is still returned.
		try {
			obj.put("restored", restored);
			obj.put("skipped", skipped);
		} catch (JSONException e) {
		}
		return withResult(obj, 0, "ok!");
	}

	/**
	 * Produces {"data":[{"_id","name","phone","email"}], "count":n}. When the contacts query gives
	 * no cursor, the object comes back with neither key.
	 */
	private JSONObject buildContactsJson() throws JSONException {

		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		Uri uri = Uri.parse(contactsUri);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (cursor != null) {
			try {
				int indexId = cursor.getColumnIndex(PhoneLookup._ID);
				int indexName = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				while (cursor.moveToNext()) {
					JSONObject contact = new JSONObject();
					long id = cursor.getLong(indexId);
					contact.put(PhoneLookup._ID, id);
					contact.put("name", cursor.getString(indexName));
					Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
					// If the phone query gives no cursor, the contact is written without a "phone"
					// key, which restore then rejects.
					if (phones != null) {
						try {
							JSONArray phoneNumbers = new JSONArray();
							while (phones.moveToNext()) {
								String phoneNum = phones.getString(phones.getColumnIndex(Phone.NUMBER));
								phoneNumbers.put(phoneNum);
							}
							contact.put("phone", phoneNumbers);
						} catch (Throwable e) {
							phones.close();
							throw e;
						}
					}
					phones.close();
					JSONArray emails = new JSONArray();
					Cursor iterator = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + id, null, null);
					if (iterator != null) {
						try {
							while (iterator.moveToNext()) {
								String email = iterator.getString(iterator.getColumnIndex(Email.DATA));
								emails.put(email);
							}
							contact.put("email", emails);
						} catch (Throwable e) {
							iterator.close();
							throw e;
						}
					}
					iterator.close();
					data.put(contact);
				}
				result.put("data", data);
				result.put("count", data.length());
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns the number of contact rows, or 0 when the query gives no cursor; errors while
	 * closing the cursor are ignored.
	 */
	@Override
	public final int getCount() {
		Uri uri = Uri.parse(contactsUri);
		ContentResolver cr = context.getContentResolver();
		int count = 0;
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				count = cursor.getCount();
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
		return count;
	}
	
}
