/*
 * Adapts an IAppMsg to an HttpTask. The message is stored first, then sent either asynchronously
 * to a listener with an attempt number or synchronously with request. Every getter delegates to
 * the stored message, falling back to fixed defaults when none is stored. Both timeouts are 30
 * seconds.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;

public class AppMsgRequest extends HttpTask {
	private IAppMsg msg;

	public AppMsgRequest() {
		this.msg = null;
	}

	/**
	 * attempt is the sequence number AppManager later receives in onResult and onStateChange to
	 * find the task.
	 */
	public void send(ResponseListener listener, IAppMsg msg, int attempt) {
		this.msg = msg;
		send2(listener, false, attempt, this.msg.getSendData());
	}

	public Response request(IAppMsg msg, int attempt) {
		this.msg = msg;
		return sendSync(false, attempt, this.msg.getSendData());
	}

	@Override
	public String getUrl() {
		return (this.msg != null) ? this.msg.getUrl() : null;
	}

	@Override
	public String getBody() {
		return (this.msg != null) ? this.msg.getBody() : null;
	}

	@Override
	public int getResponseType() {
		return (this.msg != null) ? this.msg.getContentType()
				: 1;
	}

	@Override
	public int getMethod() {
		return (this.msg != null) ? this.msg.getRequestMethod()
				: 0;
	}

	@Override
	public Object handleResponse(Response response, boolean isZipped) {
		Object data = null;
		if (isZipped) {
			String src = response.getBody();
			if (src != null && this.msg != null) {
				data = this.msg.handleData(src);
			}
		}
		return data;
	}

	@Override
	public int getConnectTimeout() {
		return 30000;
	}

	@Override
	public int getReadTimeout() {
		return 30000;
	}

	@Override
	public boolean isCacheable() {
		return (this.msg != null) ? this.msg.getIsUseCache() : false;
	}
}
