/*
 * Backs up text messages from the SMS provider into the "sms" backup file. performBackup opens an
 * SmsWriter, and loadLocalSms queries every message that has a thread id, ordered by thread. It
 * writes the total through onBegin, then converts each row with readSmsBean and writes it,
 * updating both the reporter and revertInfo. The writer is closed in finally, and fillReport runs
 * only when the backup was not cancelled. On first use, readSmsBean builds a thread-to-address map
 * and reuses it to fill in missing addresses. onBegin and writeSms are overridable hooks on this
 * write path.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.dsm.backup.bean.SmsBean;
import com.drarivik.export_jar.dsm.backup.utils.SmsWriter;
import com.drarivik.export_jar.util2.AppLog;

import java.io.IOException;

public class SmsBackupTask extends BackupTask {
	public static final Uri SMS_URI = Uri.parse("content://sms/");
	/**
	 * This default reporter is replaced in performBackup; getCount does not use it.
	 */
	private BackupReporter reporter = new BackupReporter();
	private SmsWriter writer = null;
	/**
	 * Built on the first readSmsBean call and kept for the task's lifetime; if the lookup fails it
	 * stays empty rather than null, so it is not retried.
	 */
	private SparseArray<String> addressByThread;

	public SmsBackupTask(Context context) {
		super(context);
	}

	@Override
	public final String getType() {
		return "sms";
	}

	@Override
	public final int getCount() {
		Cursor c = null;
		int count = 0;
		try {
			// The count(*) projection yields one row; a null cursor or any error gives 0.
			c = getResolver().query(SMS_URI, new String[] { "count(*)" }, "thread_id is not null", null, null);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} catch (Exception exc) {
			AppLog.Logger.info("BackupSms", "[getCount] Error=", exc);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	@Override
	public final void performBackup(BackupReporter reporter) throws IOException {
		this.reporter = reporter;
		this.reporter.setStatus(BackupReporter.STATUS_INPROGRESS);
		// The writer must exist before loadLocalSms, because onBegin writes the count to it.
		writer = new SmsWriter(getBackupFile());
		try {
			loadLocalSms();
		} finally {
			writer.close();
		}
		// On cancel no path or CRC is reported, and the file holds only the rows written so far.
		if (this.reporter.getStatus() != BackupReporter.STATUS_CANCEL) {
			fillReport(this.reporter);
		}
	}

	protected void onBegin(int total) {
		reporter.setTotal(total);
		writer.writeCount(total);
	}

	protected void writeSms(SmsBean sb) throws IOException {
		writer.writeSms(sb);
	}

	protected final void loadLocalSms() {
		Cursor cursor = null;
		try {
			cursor = getResolver().query(SMS_URI, null, "thread_id is not null", null, "thread_id asc");
			if (cursor == null) {
				// A null cursor still writes a count of 0, so the file always gets its count
				// header.
				onBegin(0);
				return;
			}

			final int total = cursor.getCount();
			// revertInfo is used during backup as well, so it must already be set here.
			revertInfo.setTote(total);
			onBegin(total);
			if (cursor.moveToFirst()) {
				do {
					revertInfo.increaseCompleted();

					if (reporter.isCancel()) {
						reporter.setStatus(BackupReporter.STATUS_CANCEL);
						break;
					}

					try {
						SmsBean sb = readSmsBean(cursor);
						// A row that readSmsBean rejects counts as completed but not as succeeded
						// or current.
						if (sb != null) {
							writeSms(sb);
							revertInfo.increaseSucceed();
							reporter.increaseCurrent();
						}
					} catch (Exception exc) {
						// A failure on one row is logged and the loop moves on to the next row.
						AppLog.Logger.info("BackupSms", "[getLocalSms] Error=", exc);
					}

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private SmsBean readSmsBean(Cursor c) {
		if (addressByThread == null) {
			// Map thread ids to addresses, used for drafts that carry no address of their own
			addressByThread = new SparseArray<String>();
			Cursor pdu_cur = null;
			Cursor addr_cur = null;
			SparseIntArray threads = null;
			SparseArray<String> addrs = null;
			try {
				// the projection reads the threads table through the sms provider
				pdu_cur = getResolver().query(SMS_URI, new String[] { "* from threads --" }, null, null, null);
				if (pdu_cur != null) {
					threads = new SparseIntArray();
					addrs = new SparseArray<String>();

					if (pdu_cur.moveToFirst()) {
						do {
							int id = pdu_cur.getInt(pdu_cur.getColumnIndex("_id"));
							int recipient_id = pdu_cur.getInt(pdu_cur.getColumnIndex("recipient_ids"));
							// Keyed by recipient id, so when two threads share a recipient, the
							// later thread id overwrites the earlier one.
							threads.put(recipient_id, id);
						} while (pdu_cur.moveToNext());
					}

					addr_cur = getResolver().query(SMS_URI, new String[] { "* from canonical_addresses --" },
							null, null, null);
					if (addr_cur != null) {
						if (addr_cur.moveToFirst()) {
							do {
								String address = addr_cur.getString(addr_cur.getColumnIndex("address"));
								int id = addr_cur.getInt(addr_cur.getColumnIndex("_id"));
								addrs.put(id, address);
							} while (addr_cur.moveToNext());
						}

						// Joins the two tables on the address id: address 7 "12345" and a thread 3
						// with recipient 7 give addressByThread[3] = "12345".
						for (int i = 0; i < addrs.size(); i++) {
							int key = addrs.keyAt(i);
							if (threads.indexOfKey(key) >= 0) {
								addressByThread.put(threads.get(key), addrs.get(key));
							}
						}
					}
				}
			} catch (Exception exc) {
				AppLog.Logger.warn("BackupSms", "Read local Draft=%s", exc.getMessage());
			} finally {
				// Only addressByThread is kept; the temporary maps are emptied.
				if (threads != null) {
					threads.clear();
				}

				if (addrs != null) {
					addrs.clear();
				}

				if (pdu_cur != null) {
					pdu_cur.close();
				}

				if (addr_cur != null) {
					addr_cur.close();
				}
			}
		}

		if (c.getColumnIndex("deleted") != -1) {
			// Rows flagged deleted = 1 are skipped, but only where the provider has that column.
			if (c.getInt(c.getColumnIndex("deleted")) == 1) {
				return null;
			}
		}

		if (c.getColumnIndex("thread_id") != -1) {
			try {
				// A thread_id that does not parse as a long causes the row to be skipped.
				Long.parseLong(c.getString(c.getColumnIndex("thread_id")));
			} catch (Exception e) {
				return null;
			}
		}

		SmsBean sb = new SmsBean();

		String address = "";
		if (c.getColumnIndex("address") != -1) {
			address = c.getString(c.getColumnIndex("address"));
		}
		sb.setAddress(address == null ? "" : address);

		String date = "";
		if (c.getColumnIndex("date") != -1) {
			date = c.getString(c.getColumnIndex("date"));
		}
		try {
			// A null, empty or non-numeric date throws here, so the row is skipped.
			Long.parseLong(date);
		} catch (Exception e) {
			return null;
		}
		sb.setDate(date);

		String type = "";
		if (c.getColumnIndex("type") != -1) {
			type = c.getString(c.getColumnIndex("type"));
		}
		sb.setType(type == null ? "" : type);

		String read = "";
		if (c.getColumnIndex("read") != -1) {
			read = c.getString(c.getColumnIndex("read"));
		}
		// read is normalized: null, empty or "true" become "1", "false" becomes "0", and any other
		// value is kept as is.
		if (read == null) {
			read = "1";
		}
		if (read.length() == 0) {
			read = "1";
		}
		if (read.equals("true")) {
			read = "1";
		}
		if (read.equals("false")) {
			read = "0";
		}
		sb.setRead(read);

		String body = "";
		if (c.getColumnIndex("body") != -1) {
			body = c.getString(c.getColumnIndex("body"));
		}
		// Unlike address and type, body is not replaced when null.
		sb.setBody(body);

		if (sb.getAddress().equals("") && sb.getType().equals("3")) {
			int threadId = c.getInt(c.getColumnIndex("thread_id"));
			// The address is filled only when the thread has an entry in the map; otherwise it
			// stays "".
			if (addressByThread.indexOfKey(threadId) >= 0) {
				sb.setAddress(addressByThread.get(threadId));
			}
		}

		return sb;
	}


}
