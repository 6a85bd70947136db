package com.drarivik.export_jar.dsm.backup.bean;

public class BackupReporter extends Reporter {

	public static final int STATUS_INPROGRESS 	= 0;
	public static final int STATUS_WRITING 		= 1;
	public static final int STATUS_ERROR 		= 2;
	public static final int STATUS_CANCEL		= 3;
	public static final int STATUS_DONE			= 4;

	private String path;
	private String crc;

	public String getCrc() {
		return crc;
	}

	public String getPath() {
		return path;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
