package com.drarivik.export_jar.dsm.backup.bean;

public class GatherInfoResponse extends BackupResponse {

	private BackupBrief data;

	public BackupBrief getData() {
		return data;
	}

	public void setData(BackupBrief data) {
		this.data = data;
	}
}
