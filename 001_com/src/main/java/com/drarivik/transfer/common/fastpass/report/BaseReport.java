package com.drarivik.transfer.common.fastpass.report;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A fast-pass statistics event: the subclass keeps named values, send() hands a copy of them to
 * StatReporter under the event name on a worker thread (ReportTask), and afterwards
 * onAfterReport, on the main looper, resets them for the next use.
 */
public abstract class BaseReport {
	static ReportHandler handler;

	final String eventName;
	boolean sendImmediately = false;
	private final Map<String, String> values = new HashMap<String, String>();

	protected BaseReport(String eventName) {
		this.eventName = eventName;
		synchronized (BaseReport.class) {
			if (handler == null) {
				handler = new ReportHandler(Looper.getMainLooper());
			}
		}
	}

	protected void init() {
		reset();
	}

	public void reset() {
	}

	/** Last chance for the subclass to settle its values before they are sent. */
	protected void onBeforeReport() {
	}

	protected void onAfterReport() {
		reset();
	}

	public synchronized void putInt(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	public synchronized void putLong(String key, long value) {
		values.put(key, Long.toString(value));
	}

	/** Booleans are sent as 1 and 0. */
	public synchronized void putBoolean(String key, boolean value) {
		values.put(key, value ? "1" : "0");
	}

	public synchronized void putString(String key, String value) {
		values.put(key, value);
	}

	public synchronized void remove(String key) {
		values.remove(key);
	}

	public void send() {
		onBeforeReport();
		Map<String, String> params;
		synchronized (this) {
			params = new HashMap<String, String>(values);
		}
		new Thread(new ReportTask(this, params), "BaseReport").start();
	}
}
