package com.drarivik.ShouJiKongService.server.v1.stub.backup;

import org.json.JSONObject;

/**
 * Shared contract: item count, export to JSON, and import of that JSON.
 */
public interface BackupModule {
	public int getCount();

	public JSONObject backup();

	public JSONObject restore(JSONObject data);
}
