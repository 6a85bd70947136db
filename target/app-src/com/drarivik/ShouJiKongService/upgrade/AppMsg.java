package com.drarivik.ShouJiKongService.upgrade;

import java.util.HashMap;

/**
 * Base for request messages. Subclasses give the URL and the parser. Defaults are no body, content
 * type 1, method 0, no cache and no reporting.
 */
abstract public class AppMsg implements IAppMsg {
	protected static final String regex = "http";
	protected int mViewId = 0;
	protected int mActionId = 0;
	protected HashMap<String, Object> mSendData = null;

	public AppMsg(int viewId, int actionId, HashMap<String, Object> data) {
		mViewId = viewId;
		mActionId = actionId;
		mSendData = data;
	}

	@Override
	public int getViewId() {
		return mViewId;
	}

	@Override
	public int getActionId() {
		return mActionId;
	}

	public HashMap<String, Object> getSendData() {
		return mSendData;
	}

	@Override
	public abstract String getUrl();

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public int getContentType() {
		return 1;
	}

	/**
	 * While this stays false, both AppManager cache lookups return false unless a queued match is
	 * found first.
	 */
	@Override
	public boolean getIsUseCache() {
		return false;
	}

	@Override
	public boolean getIsReportData() {
		return false;
	}

	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public abstract Object handleData(String data);
}
