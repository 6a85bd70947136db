package com.drarivik.export_jar.framework.server;

public interface IClientConnEvent
{
	void E_ClinetConn();
	void E_ClinetDisconn();
}
