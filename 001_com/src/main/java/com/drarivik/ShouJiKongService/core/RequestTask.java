/*
 * Base class for request handlers. execute stores the request context, calls the overridable
 * process and routes the result. A non-null response goes to the listener along with the request
 * id, action code and socket. With neither a response nor a listener, the socket is closed. A null
 * response with a listener is only logged. Unexpected exceptions close the socket.
 */
package com.drarivik.ShouJiKongService.core;

import android.content.Context;

import com.drarivik.common.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;

public abstract class RequestTask {
	private Object request = null;
	private ResponseListener listener;
	private int requestId;
	private int actionCode;
	private Socket socket;
	
	public void execute(final Context context, final ResponseListener listener, final Object request, final Socket socket, final int requestId, final int actionCode) {
		try {
			this.request = request;
			this.listener = listener;
			this.socket = socket;
			this.requestId = requestId;
			this.actionCode = actionCode;

			try {
				Object response = process(this.request, context);

				if (response != null && this.listener != null) {
					this.listener.onResponse(this.requestId, this.actionCode, response, this.socket);
				} else if (response == null && this.listener == null) {
					if (this.socket != null) {
						this.socket.close();
					}
				} else if (response == null && this.listener != null) {
					LogUtils.Logger.error("DataManager", "data exception!action:" + this.actionCode);

				}
			} catch (IOException e) {
				// Within this block, only the close() call in the branch with no response and no
				// listener throws IOException.
				LogUtils.Logger.debug("DataManager", "[execute] error=" + e.toString());
			}
		} catch (Exception e) {
			LogUtils.Logger.error("DataManager", "[execute] error=" + e.toString());
			if (this.socket != null) {
				try {
					this.socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The default returns null. Subclasses override it to produce the response object.
	 */
	public Object process(final Object request, Context context) {
		return null;
	}

	public final int getRequestId() {
		return requestId;
	}

	public final int getActionCode() {
		return actionCode;
	}

	public final Socket getSocket() {
		return socket;
	}
}
