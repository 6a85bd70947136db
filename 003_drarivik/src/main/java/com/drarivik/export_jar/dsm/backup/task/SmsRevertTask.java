package com.drarivik.export_jar.dsm.backup.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;
import com.drarivik.export_jar.dsm.backup.bean.SmsBean;
import com.drarivik.export_jar.dsm.backup.ui.ChangeDefaultMessagingAppActivity;
import com.drarivik.export_jar.dsm.backup.utils.KitKatRevertSmsHelper;
import com.drarivik.export_jar.dsm.backup.utils.KitKatRevertSmsHelper.Result;
import com.drarivik.export_jar.dsm.backup.utils.RevertResultListener;
import com.drarivik.export_jar.dsm.backup.utils.SmsParseListener;
import com.drarivik.export_jar.dsm.backup.utils.SmsReader;
import com.drarivik.export_jar.prefs.DefaultSmsAppSettings;
import com.drarivik.export_jar.util2.AppLog;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SmsRevertTask extends SmsBackupTask implements RevertResultListener, SmsParseListener {

	private static final String TAG = "RevertSms";
	private static final int RESERVE_SIZE = 20;

	private ArrayList<String> revertedKeys;
	private List<ContentValues> pendingValues;
	private boolean waitingForDefaultApp;
	private Result defaultAppResult;
	private RevertReporter reporter2;

	public SmsRevertTask(Context context) {
		super(context);
	}

	@Override
	protected final void onBegin(int count) {
		revertedKeys.ensureCapacity(count);
	}

	@Override
	public final void performRevert(RevertAttrs attrs, RevertReporter reporter) throws IOException {
		verifyCrc(attrs);
		reporter2 = reporter;
		reporter2.setStatus(RevertReporter.STATUS_INPROGRESS);

		if (KitKatRevertSmsHelper.needsRevert()) {
			AppLog.info(TAG, "Start replace default messaging application");
			String currentPackageName = KitKatRevertSmsHelper.getDefaultSmsPackage(context);
			AppLog.debug(TAG, "currentPackageName : %s", currentPackageName);
			if (!TextUtils.equals(context.getPackageName(), currentPackageName)) {
				DefaultSmsAppSettings.getInstance(context).setRevertingPackage(
						currentPackageName);
				KitKatRevertSmsHelper.pushRevertResult(Result.NONE);
				KitKatRevertSmsHelper.setCallback(this);
				KitKatRevertSmsHelper.startWatching(context, context.getPackageName());
				waitingForDefaultApp = true;
			}
		}

		long start = System.currentTimeMillis();
		revertedKeys = new ArrayList<String>();

		loadLocalSms();
		revertInfo.reset();
		revertInfo.setInitial(revertedKeys.size());

		pendingValues = new ArrayList<ContentValues>(RESERVE_SIZE);
		boolean success = false;
		File file = attrs.getRevertFile();
		boolean isJson = !fileMatches(file, "COUNT");
		if (isJson) {
			AppLog.info(TAG, "[performRevert] json file");
			String string = FileUtils.readFileToString(file);
			List<SmsBean> list = JSON.parseObject(string, new TypeReference<List<SmsBean>>() {
			});
			onCount(list.size());
			success = true;
			for (SmsBean smsBean : list) {
				success = onSms(smsBean);
				if (!success) {
					AppLog.info(TAG, "[performRevert] interrupt");
					break;
				}
			}
			flushPending();
		} else {
			AppLog.info(TAG, "[performRevert] vcard file");
			SmsReader reader = new SmsReader(file, this);
			success = reader.parse();
		}
		AppLog.debug(TAG, "Total=%d, Success=%d, Cost=%ds, Result=%s", reporter2.getTotal(),
				reporter2.getCurrent(), (System.currentTimeMillis() - start) / 1000,
				success ? "SUCCESS" : "CANCEL");
	}

	// Records the key of a message already present, so duplicates are skipped.
	@Override
	protected final void writeSms(SmsBean sms) {
		revertedKeys.add(sms.generateKey());
	}

	@Override
	public final void onResult(Result result) {
		defaultAppResult = result;
	}

	@Override
	public final void onCount(int count) {
		AppLog.debug(TAG, "[onBegin] count=%d", count);
		reporter2.setTotal(count);
		revertInfo.setTote(count);
	}

	@Override
	public final boolean onSms(SmsBean sms) {
		try {
			while (waitingForDefaultApp) {
				Thread.sleep(1000);
				if (reporter2.isCancel()) {
					DLIntent it = new DLIntent("com.drarivik.export_jar",
							ChangeDefaultMessagingAppActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("action", 1);
					DLPluginManager.getInstance(context).startPluginActivity(context, it);
					reporter2.setStatus(RevertReporter.STATUS_CANCEL);
					return false;
				}
				if (defaultAppResult != null) {
					waitingForDefaultApp = false;
					KitKatRevertSmsHelper.pushRevertResult(defaultAppResult);
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, AppLog.stackTraceOf(e));
			return false;
		}

		revertInfo.increaseCompleted();
		if (reporter2.isCancel()) {
			AppLog.info(TAG, "[performRevert] CANCEL");
			reporter2.setStatus(RevertReporter.STATUS_CANCEL);
			return false;
		}
		if (revertedKeys.contains(sms.generateKey())) {
			reporter2.increaseCurrent();
			revertInfo.increaseRepeat();
		} else {
			ContentValues cv = new ContentValues();
			cv.put("address", sms.getAddress().replace(" ", ""));
			cv.put("date", sms.getDate());
			cv.put("type", sms.getType());
			cv.put("body", sms.getBody());
			cv.put("read", sms.getRead());
			pendingValues.add(cv);

			if (pendingValues.size() == RESERVE_SIZE && flushPending()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void onEnd() {
		flushPending();
	}

	private boolean flushPending() {
		boolean cancel = false;
		if (!pendingValues.isEmpty()) {
			try {
				int count = getResolver().bulkInsert(SMS_URI,
						pendingValues.toArray(new ContentValues[pendingValues.size()]));
				reporter2.addCurrent(count);
				revertInfo.increaseSucceed(count);
			} catch (Exception e) {
				String st = AppLog.stackTraceOf(e);
				AppLog.debug(TAG, "[flushRevert] Error=%s", st);
				if (st.contains("App op not allowed")) {
					cancel = true;
					reporter2.setStatus(RevertReporter.STATUS_FAILED);
				}
			} finally {
				pendingValues.clear();
			}
		}
		return cancel;
	}

	@Override
	public final void onFinish() {
		try {
			if (KitKatRevertSmsHelper.needsRevert()) {
				AppLog.info(TAG, "Start revert default messaging application");
				String backingPackageName = DefaultSmsAppSettings.getInstance(context).getString(
						"reverting_default_messaging_app_name");
				AppLog.debug(TAG, "backingPackageName : %s", backingPackageName);
				if (!TextUtils.isEmpty(backingPackageName)) {
					String currentPackageName = KitKatRevertSmsHelper
							.getDefaultSmsPackage(context);
					AppLog.debug(TAG, "currentPackageName : %s", currentPackageName);
					if (!TextUtils.equals(backingPackageName, currentPackageName)) {
						KitKatRevertSmsHelper.pushRevertAck(Result.NONE);
						KitKatRevertSmsHelper.setCallback(this);
						KitKatRevertSmsHelper.startWatching(context, backingPackageName);
						defaultAppResult = null;
						while (true) {
							Thread.sleep(1000);
							if (defaultAppResult != null) {
								if (defaultAppResult == Result.ALLOW) {
									DefaultSmsAppSettings.getInstance(context).setRevertingPackage(
											null);
									KitKatRevertSmsHelper.pushRevertAck(defaultAppResult);
									break;
								} else {
									KitKatRevertSmsHelper.startWatching(context,
											backingPackageName);
									defaultAppResult = null;
								}
							}
						}
					}
				}
			}

			if (reporter2.getStatus() == RevertReporter.STATUS_INPROGRESS) {
				reporter2.setStatus(RevertReporter.STATUS_SUCCESS);
			}
		} catch (Throwable e) {
			reporter2.setStatus(RevertReporter.STATUS_FAILED);
			String st = AppLog.stackTraceOf(e);
			AppLog.warn(TAG, "[postRevert] 还原出错，%s", st);
			if (reporter2.getMessage() == null) {
				reporter2.setMessage(st);
			}
		} finally {
			KitKatRevertSmsHelper.reset();
		}
	}
}
