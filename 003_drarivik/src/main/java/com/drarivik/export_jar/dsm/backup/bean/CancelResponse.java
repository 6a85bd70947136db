package com.drarivik.export_jar.dsm.backup.bean;

import java.util.List;

/**
 * Answer to a cancel request: the actions asked to stop.
 */
public class CancelResponse extends BackupResponse {
	private List<String> types;

	public CancelResponse(List<String> types) {
		this.types = types;
	}

	public List<String> getTypes() {
		return types;
	}
}
