/*
 * Records where each app install came from in a JSON file on external storage. enqueueRecord puts
 * an AppInfo on a shared queue and makes sure a RecordWorkerThread is draining it. The worker
 * calls recordInstall, which reads the file, updates or adds the entry for that package, and
 * rewrites the whole JSON through a temp file renamed over the data file. workerRef holding null
 * means no worker owns the queue.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallSourceRecorder {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile InstallSourceRecorder instance = null;
	private static final String storageDir = Environment
			.getExternalStorageDirectory().getPath() + "/ShoujiKong/";
	private final static String derivatePath = storageDir + "derivate";
	private final static String tempDerivatePath = storageDir
			+ "derivate_temp";
	/**
	 * Only numbers thread names; a new name is drawn on every enqueue even when no thread starts.
	 */
	private final AtomicInteger threadCounter = new AtomicInteger(1);

	public static InstallSourceRecorder getInstance() {

		if (instance == null) {
			synchronized (InstallSourceRecorder.class) {
				if (instance == null) {
					instance = new InstallSourceRecorder();
				}
			}
		}
		return instance;
	}

	private InstallSourceRecorder() {
	}

	/**
	 * Shared with the worker thread; contains skips a request equal, by AppInfo.equals, to one
	 * still waiting.
	 */
	final ConcurrentLinkedQueue<AppInfo> pendingQueue = new ConcurrentLinkedQueue<AppInfo>();
	final AtomicReference<RecordWorkerThread> workerRef = new AtomicReference<RecordWorkerThread>();

	public void enqueueRecord(AppInfo reportRequest) {
		if (!pendingQueue.contains(reportRequest))
			pendingQueue.add(reportRequest);

		startWorker("InstallSourceHelper Thread #"
				+ threadCounter.getAndIncrement());

	}

	/**
	 * compareAndSet(null, worker) lets only one of several concurrent callers start a thread; a
	 * losing caller's thread object is dropped unstarted.
	 */
	private void startWorker(String name) {
		RecordWorkerThread worker = workerRef.get();
		if (worker == null) {
			worker = new RecordWorkerThread(this, name);
			if (workerRef.compareAndSet(null, worker)) {
				Logger.d("InstallSourceHelper", "starting worker thread");
				worker.start();
			}
		}
	}

	/**
	 * With null records the data key is left out, because JSONObject.put with a null value removes
	 * the name. A JSONException is logged, and whatever was built so far is returned.
	 */
	private String buildRecordJson(String version,
			ArrayList<InstallRecord> records) {
		JSONObject json = new JSONObject();
		try {
			json.put("version", version);
			JSONArray array = null;
			if (records != null) {
				array = new JSONArray();
				for (InstallRecord entry : records) {
					JSONObject e = new JSONObject();
					e.put("from", entry.from);
					e.put("packagename", entry.packageName);
					e.put("root", entry.root);
					e.put("source1", entry.source1);
					e.put("source2", entry.source2);
					e.put("time", entry.time);
					array.put(e);
				}
			}
			json.put("data", array);
		} catch (JSONException e) {
			Logger.e("InstallSourceHelper", "buildRecordJson JSONException", e);
		}
		return json.toString();
	}

	/**
	 * Copies only the keys present, so missing ones stay null.
	 */
	private void parseRecordFields(JSONObject e, InstallRecord ir)
			throws JSONException {
		if (e.has("root"))
			ir.root = e.getString("root");
		if (e.has("packagename"))
			ir.packageName = e.getString("packagename");
		if (e.has("from"))
			ir.from = e.getString("from");
		if (e.has("source1"))
			ir.source1 = e.getString("source1");
		if (e.has("source2"))
			ir.source2 = e.getString("source2");
		if (e.has("time"))
			ir.time = e.getString("time");

	}

	/**
	 * root is fixed to Mobile, source1 is the report area or 0 without ReportData, and time is in
	 * whole seconds: 1700000000123 ms becomes 1700000000.
	 */
	private InstallRecord createRecord(AppInfo repInfo) {
		
		ReportData rd = (ReportData) repInfo.getReportData();
		
		InstallRecord ir = new InstallRecord();
		ir.root = "Mobile";
		ir.packageName = repInfo.getPkname();
		ir.from = String.valueOf(UpgradeBadgeView.getDisplayType());
		ir.source1 = String
				.valueOf(rd != null ? rd.getArea() : 0);
		ir.source2 = "";
		ir.time = String.valueOf(System.currentTimeMillis() / 1000);
		return ir;
	}

	/**
	 * Returns null when CacheStorage gives no bytes.
	 */
	private String readRecordData() throws UnsupportedEncodingException {
		CacheStorage inst = CacheStorage.getInstance();
		byte[] data = inst.readFileBytes(derivatePath);
		return data != null ? new String(data, "UTF-8") : null;
	}

	/**
	 * Nothing is written unless storage is mounted and the folder exists or can be created.
	 */
	private void moveTempToDerivate(String json) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(storageDir);
			if (!dir.exists()) {
				if (!dir.mkdirs() && !dir.exists())
					return;
			}
			File tempData = appendLine(tempDerivatePath, json);
			if (tempData != null && tempData.exists()) {
				File data = new File(derivatePath);
				File temp = new File(tempDerivatePath);
				temp.renameTo(data);

			}
		}
	}

	/**
	 * Read-modify-write of the whole file on the worker thread; parse errors reach the worker as
	 * JSONException.
	 */
	final void recordInstall(AppInfo repInfo) throws UnsupportedEncodingException,
			JSONException {

		String status = Environment.getExternalStorageState();
		ArrayList<InstallRecord> records = null;
		String version = null;
		
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String json = readRecordData();
			// An absent or blank file starts a new list at version 1.0.
			if (!StringUtil.isBlank(json)) {
				JSONObject object = new JSONObject(json);
				if (object.has("data"))
				{
					JSONArray array = object.getJSONArray("data");
					if (array != null) {
						records = new ArrayList<InstallRecord>();
						int element_count = array.length();
						for (int element_index = 0; element_index < element_count; element_index++) {
							JSONObject e = array.getJSONObject(element_index);
							InstallRecord ir = new InstallRecord();
							parseRecordFields(e, ir);
							records.add(ir);
						}
					}
				}
				if (object.has("version"))
					version = object.getString("version");
				else
					version = "1.0";

				// Only the first entry whose package matches is overwritten with fresh values.
				// Otherwise a new entry is appended, and a file without a data array gets a list
				// holding just this app.
				if (records != null) {
					boolean appRecorded = false;
					for (InstallRecord entry : records) {
				
						ReportData rd = (ReportData) repInfo.getReportData();
						
						if (repInfo.getPkname().equals(entry.packageName)) {
							entry.root = "Mobile";
							entry.packageName = repInfo.getPkname();
							entry.from = String.valueOf(UpgradeBadgeView
									.getDisplayType());

							entry.source1 = String
									.valueOf(rd != null ? rd.getArea() : 0);
							entry.source2 = "";
							entry.time = String.valueOf(System
									.currentTimeMillis() / 1000);
							appRecorded = true;
							break;
						}
					}
					if (!appRecorded) {
						records.add(createRecord(repInfo));
					}
				} else {
					records = new ArrayList<InstallRecord>();
					records.add(createRecord(repInfo));
				}

			} else {
				records = new ArrayList<InstallRecord>();
				records.add(createRecord(repInfo));
				version = "1.0";
			}
			String repData = buildRecordJson(version, records);
			moveTempToDerivate(repData);

		}

	}

	/**
	 * Appends str and a line break, creating the file if needed. It returns the File even when
	 * writing failed, and an IOException is logged, not thrown.
	 */
	public File appendLine(String outfile, String str) {

		File f = null;
		PrintWriter writer = null;
		try {
			f = new File(outfile);
			if (!f.exists())
				f.createNewFile();

			FileOutputStream fos = new FileOutputStream(f, true);
			writer = new PrintWriter( fos );

			writer.println(str);
			writer.flush();

		} catch (IOException e) {
			Logger.e("InstallSourceHelper", "writeFile exception :", e);
		} finally {
			if (writer != null)
				writer.close();
		}
		return f;
	}

}
