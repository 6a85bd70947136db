package com.drarivik.export_jar.dsm.backup.bean;

import com.drarivik.export_jar.dsm.backup.task.BackupTask;

public class BackupBrief {

	private int callLog;
	private int sms;
	private int contacts;
	private int app;

	private boolean revertCallLogs = false;
	private boolean revertSms = false;
	private boolean revertContacts = false;

	public int getApp() {
		return app;
	}

	public int getCallLog() {
		return callLog;
	}

	public int getContacts() {
		return contacts;
	}

	public int getSms() {
		return sms;
	}

	public boolean isRevertCallLogs() {
		return revertCallLogs;
	}

	public boolean isRevertContacts() {
		return revertContacts;
	}

	public boolean isRevertSms() {
		return revertSms;
	}

	public void setApp(int app) {
		this.app = app;
	}

	public void setCallLog(BackupTask task) {
		callLog = task.getCount();
		revertCallLogs = true;
	}

	public void setContacts(BackupTask task) {
		contacts = task.getCount();
		revertContacts = true;
	}

	public void setRevertCallLogs(boolean revertCallLogs) {
		this.revertCallLogs = revertCallLogs;
	}

	public void setRevertContacts(boolean revertContacts) {
		this.revertContacts = revertContacts;
	}

	public void setRevertSms(boolean revertSms) {
		this.revertSms = revertSms;
	}

	public void setSms(BackupTask task) {
		sms = task.getCount();
		revertSms = true;
	}
}
