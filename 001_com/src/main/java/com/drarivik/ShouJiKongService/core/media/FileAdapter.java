/*
 * Routes file-info requests arriving on a socket to FileInfoRequestHandler and sends the handler's
 * JSON answer back. handleRequest starts a handler for type 0 with no argument, and for type 1
 * after unpacking a string payload from the SocketPack. The handler reports back through
 * onResponse, where only type 0 results are forwarded with sendJsonAsync under the original
 * request id. handleRequest returns true for every type, including unknown ones that start
 * nothing.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.data.FileInfoRequestHandler;
import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v1.stub.file.FileEventObserver;
import com.drarivik.common.utils.LogUtils;

import java.net.Socket;

import org.json.JSONObject;

public final class FileAdapter implements ResponseListener {
	private static FileAdapter instance;
	private static byte[] lock;
	private static FileEventObserver fileStub;
	private static boolean ready;

	static {
		lock = new byte[0];
		fileStub = null;
		ready = false;
	}

	/**
	 * The first check skips locking once the instance exists, and the second check inside the lock
	 * stops two racing threads from each creating one.
	 */
	public static FileAdapter getInstance() {
		if (instance == null)
			synchronized (lock) {
				if (instance == null)
					instance = new FileAdapter();
			}
		return instance;
	}

	public final boolean handleRequest(Context context,
			Object request, Socket socket, int type, int requestId) {
		FileInfoRequestHandler requestHandler;
		switch (type) {
		default:
			break;
			case 0:
			requestHandler = new FileInfoRequestHandler();
			requestHandler.execute(context, this, null,
					socket, 0, requestId);
			break;
		case 1:
			// For type 1 the request must be a SocketPack whose payload reads back as a String,
			// otherwise the cast throws ClassCastException to the caller.
			String str = (String) SocketUtils
					.readPacket((SocketPack) request);
			requestHandler = new FileInfoRequestHandler();
			requestHandler.execute(context, this, str,
					socket, 1, requestId);
			return true;
		}
		return true;
	}

	@Override
	public final void onResponse(int type, int requestId,
			Object result, Socket socket) {
		// Any type other than 0 returns here without sending, so type 1 answers are not forwarded
		// by this method.
		switch (type) {
		default:
			return;
		case 0:
		}
		try {
			// result must be a JSONObject; a failed cast or send is logged.
			JSONObject jsonObject = (JSONObject) result;
			LogUtils.Logger.debug("FileAdapter",
					"FileAdapter fileList size onResult!" + jsonObject.toString());
			SocketUtils.sendJsonAsync(requestId, jsonObject);
			return;
		} catch (Exception e) {
			LogUtils.Logger.logException("FileAdapter", e);
		}
	}
}
