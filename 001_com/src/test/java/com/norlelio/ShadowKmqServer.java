package com.norlelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds KmqServer's static natives to the libkmq stand-in {@link KmqLink.Server} (port: system
 * property "kmq.server.port", default 3888), one server per handle.
 */
@Implements(className = "com.norlelio.KmqServer")
public class ShadowKmqServer {
	private static final Map<Integer, KmqLink.Server> servers = new HashMap<Integer, KmqLink.Server>();

	@Implementation
	protected static synchronized int CreateKmqServer() {
		servers.put(servers.size() + 1, new KmqLink.Server(Integer.getInteger("kmq.server.port", 3888)));
		return servers.size();
	}

	private static synchronized KmqLink.Server get(int handle) {
		return servers.get(handle);
	}

	@Implementation
	protected static int InitImp(int handle) {
		return get(handle).init();
	}

	@Implementation
	protected static int UnInitImp(int handle) {
		return get(handle).unInit();
	}

	@Implementation
	protected static int AddCallbackImp(int handle, String str, IkmqCallback cb) {
		return get(handle).addCallback(str, cb);
	}

	@Implementation
	protected static int DeleteCallbackImp(int handle, IkmqCallback cb) {
		return get(handle).deleteCallback(cb);
	}

	@Implementation
	protected static FileDescriptor GetNotifySocketImp(int handle) {
		return get(handle).notifier().fd;
	}
}
