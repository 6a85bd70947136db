package com.drarivik.export_jar.framework.server.http.manage;

public class ApkInfo
{
	public ApkInfo(InstallAPKManager manager)
	{
		this.manager = manager;
		this.state = InstallState.IDLE;
		this.method = InstallMethod.UNKNOWN;
		this.installExtend = InstallExtend.UNKNOWN_ERROR;
	}

	final InstallAPKManager manager;
	String filePath;
	String orgPath;
	String newPath;
	String fileName;
	String softName;
	String packageName;
	int versionCode;
	String versionName;
	int timeout;
	long installTime;
	InstallState state;
	InstallMethod method;
	InstallExtend installExtend;

	public InstallExtend getInstallExtend()
	{
		return this.installExtend;
	}

	public InstallMethod getMethod()
	{
		return this.method;
	}

	public InstallState getState()
	{
		return this.state;
	}
}
