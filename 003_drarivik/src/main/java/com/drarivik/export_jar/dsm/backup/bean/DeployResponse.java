package com.drarivik.export_jar.dsm.backup.bean;

/**
 * Answer to a backup, restore or progress request, naming the action it is for.
 */
public class DeployResponse extends BackupResponse {
	private String action;

	public DeployResponse(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
