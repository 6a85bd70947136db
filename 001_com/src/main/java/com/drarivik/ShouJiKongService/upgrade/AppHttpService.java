/*
 * Adapts one IAppMsg request to the BaseHttpTask contract. send or sendSyn stores the message
 * first, and each getter the base task reads afterwards (URL, body, content type, method, cache
 * and report flags) answers from that stored message, with fixed fallbacks while none is set.
 * Response text comes back through handleData to the message's own parser.
 */
package com.drarivik.ShouJiKongService.upgrade;

import com.drarivik.common.net.BaseHttpTask;
import com.drarivik.common.net.HttpDataListener;
import com.drarivik.common.net.Response;

public class AppHttpService extends BaseHttpTask {
	/**
	 * Replaced on every send call, so a second call on the same instance changes what all the
	 * getters report.
	 */
	private IAppMsg mAppReqMsg = null;

	public void send(HttpDataListener listener, IAppMsg reqMsg, int id) {
		mAppReqMsg = reqMsg;
		send(listener, false, id, mAppReqMsg.getSendData());
	}

	public Response sendSyn(IAppMsg reqMsg, int id) {
		mAppReqMsg = reqMsg;
		return sendSyn(false, id, mAppReqMsg.getSendData());
	}

	@Override
	public String getUrl() {
		String url = null;

		if (mAppReqMsg != null) {
			url = mAppReqMsg.getUrl();
		}

		return url;
	}

	@Override
	public String getBody() {
		return (mAppReqMsg != null ? mAppReqMsg.getBody() : null); // Post数据
	}

	@Override
	public int getContentType() {
		return (mAppReqMsg != null ? mAppReqMsg.getContentType() : 1);
	}

	@Override
	public int getRequestMethod() {
		return (mAppReqMsg != null ? mAppReqMsg.getRequestMethod() : 0);
	}

	@Override
	public Object handleData(Response resp, boolean isSucceed) {
		Object res = null;

		// Failed responses and null text give null; otherwise the result is whatever the message's
		// handleData returns.
		if (isSucceed) {
			String data = resp.getStringData();
			if (data != null && mAppReqMsg != null) {
				res = mAppReqMsg.handleData(data);
			}
		}

		return res;
	}

	@Override
	public int getConnectTimeoutTime() {
		return 30000;
	}

	@Override
	public int getReadDataTimeoutTime() {
		return 30000;
	}

	@Override
	public boolean getIsUseCache() {
		return (mAppReqMsg != null ? mAppReqMsg.getIsUseCache() : false);
	}

	@Override
	public boolean getIsReportData() {
		return (mAppReqMsg != null ? mAppReqMsg.getIsReportData() : false);
	}
}
