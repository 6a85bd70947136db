/*
 * Detail codes stored with an install state, naming which step failed.
 */
package com.drarivik.export_jar.framework.server.http.manage;

public enum InstallExtend
{
	UNKNOWN_ERROR, ROOT_INSTALL_ERROR, DEFAULT_INSTALL_ERROR, START_ACTIVITY_ERROR, RESOLVE_ACTIVITY_ERROR, PARSE_APK_ERROR;
}
