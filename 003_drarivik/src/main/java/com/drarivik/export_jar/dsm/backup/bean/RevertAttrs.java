package com.drarivik.export_jar.dsm.backup.bean;

import com.drarivik.export_jar.dsm.backup.BackupManager;

import java.io.File;
import java.io.IOException;

public class RevertAttrs {

	private String action;
	private String crc;

	public RevertAttrs(String action, String crc) {
		this.action = action;
		this.crc = crc;
	}

	public String getAction() {
		return action;
	}

	public String getCrc() {
		return crc;
	}

	public File getRevertFile() {
		File base = new File(BackupManager.getBackupDir(), ".");
		File file = new File(BackupManager.getBackupDir(), this.action);
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid revert file: " + this.action);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid revert file: " + this.action, e);
		}
		return file;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}
}
