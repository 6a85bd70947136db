package com.drarivik.export_jar.framework.server.http.manage;

public enum InstallAPKManager$InstallMethod
{
	UNKNOWN, SILENT, DEFAULT;
}
