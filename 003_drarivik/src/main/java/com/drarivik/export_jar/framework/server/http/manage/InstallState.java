/*
 * Install states of a queued entry, from IDLE through waiting to a final result.
 */
package com.drarivik.export_jar.framework.server.http.manage;

public enum InstallState
{
	IDLE, WAIT_AUTHORIZE, WAIT_CONFIRM, WAIT_TIMEOUT, INSTALLING, INSTALLED, CANCELED, FAILED;
}
