/*
 * Ways an install can run; the worker thread always sets DEFAULT.
 */
package com.drarivik.export_jar.framework.server.http.manage;

public enum InstallMethod
{
	UNKNOWN, SILENT, DEFAULT;
}
