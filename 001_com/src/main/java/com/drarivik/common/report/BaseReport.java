package com.drarivik.common.report;

import android.os.Looper;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A statistics table: named values set by the subclass, sent as "k=v&..." to the kinfoc reporter
 * by report(); afterwards onAfterReport (on the main looper) resets the values for the next use.
 */
public abstract class BaseReport {
	private static ReportHandler handler;
	private final String table;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	protected BaseReport(String table) {
		this.table = table;
	}

	protected final void init() {
		reset();
	}

	public void reset() {
	}

	protected final synchronized void set(String key, Object value) {
		values.put(key, value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
	}

	protected final void setLong(String key, long value) {
		set(key, value);
	}

	/** Adds delta to a numeric value (0 when unset). */
	protected final synchronized void addLong(String key, long delta) {
		String old = values.get(key);
		values.put(key, String.valueOf((old == null ? 0 : Long.parseLong(old)) + delta));
	}

	protected final synchronized void clear(String key) {
		values.remove(key);
	}

	/** Makes sure the key is sent, with 0 when it was never set. */
	protected final synchronized void prepareValue(String key) {
		if (!values.containsKey(key)) {
			values.put(key, "0");
		}
	}

	/** Last chance for the subclass to settle its values before they are sent. */
	protected void clearSelectionState() {
	}

	protected void onAfterReport() {
		reset();
	}

	public final void report() {
		clearSelectionState();
		StringBuilder data = new StringBuilder();
		synchronized (this) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		KApplication app = KApplication.getInstance();
		if (app != null) {
			KInfocReporter.getInstance(app).report(table, data.toString(), false);
		}
		synchronized (BaseReport.class) {
			if (handler == null) {
				handler = new ReportHandler(Looper.getMainLooper());
			}
		}
		handler.obtainMessage(1, this).sendToTarget();
	}
}
