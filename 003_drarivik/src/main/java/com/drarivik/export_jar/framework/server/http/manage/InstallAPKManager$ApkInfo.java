package com.drarivik.export_jar.framework.server.http.manage;

public class InstallAPKManager$ApkInfo
{
	public InstallAPKManager$ApkInfo(InstallAPKManager manager)
	{
		this.manager = manager;
		this.state = InstallAPKManager$InstallState.IDLE;
		this.method = InstallAPKManager$InstallMethod.UNKNOWN;
		this.installExtend = InstallAPKManager$InstallExtend.UNKNOWN_ERROR;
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
	InstallAPKManager$InstallState state;
	InstallAPKManager$InstallMethod method;
	InstallAPKManager$InstallExtend installExtend;

	public InstallAPKManager$InstallExtend getInstallExtend()
	{
		return this.installExtend;
	}

	public InstallAPKManager$InstallMethod getMethod()
	{
		return this.method;
	}

	public InstallAPKManager$InstallState getState()
	{
		return this.state;
	}
}
