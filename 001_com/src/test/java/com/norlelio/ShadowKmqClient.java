package com.norlelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

/**
 * Binds KmqClient's native methods to the libkmq stand-in KmqLink.Client (a test that uses it
 * also instruments com.norlelio, so System.loadLibrary("kmq") succeeds and these answer the natives).
 */
@Implements(className = "com.norlelio.KmqClient")
public class ShadowKmqClient {
	private final KmqLink.Client link = new KmqLink.Client();

	@Implementation
	protected int CreateKmqClient() {
		return 1;
	}

	@Implementation
	protected int StartServiceImp(int handle, String name, String arg) {
		return link.startService(name, arg);
	}

	@Implementation
	protected int StopServiceImp(int handle, String name) {
		return link.stopService(name);
	}

	@Implementation
	protected String SendCmdImp(int handle, String arg) {
		return link.sendCmd(arg);
	}

	@Implementation
	protected String PutFileImp(int handle, String arg, String localPath) {
		return link.putFile(arg, localPath);
	}

	@Implementation
	protected int SetCallbackImp(int handle, IkmqCallback cb) {
		return link.setCallback(cb);
	}

	@Implementation
	protected String GetServiceStateImp(int handle, String name, String arg) {
		return link.getServiceState(name, arg);
	}

	@Implementation
	protected FileDescriptor GetNotifySocketImp(int handle) {
		return link.notifier().fd;
	}
}
