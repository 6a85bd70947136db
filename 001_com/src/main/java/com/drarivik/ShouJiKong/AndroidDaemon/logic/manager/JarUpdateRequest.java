/*
 * Asks an update endpoint about a jar file and extracts the returned path. getUrl builds the query
 * from the task's parameters only for request id 0. handleResponse reads data.path from the JSON
 * reply.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.stat.DeviceInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JarUpdateRequest extends HttpTask {

	@Override
	public String getUrl() {
		// Any request id other than 0 yields a null URL.
		return (this.requestId == 0) ? buildJarUpdateUrl(getParams()) : null;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public int getConnectTimeout() {
		return 10000;
	}

	@Override
	public int getReadTimeout() {
		return 10000;
	}

	@Override
	public int getResponseType() {
		return 1;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public Object handleResponse(Response response, boolean isZipped) {
		Object data = null;
		if (isZipped) {
			String src = response.getBody();
			if (src == null) {
				Logger.logDebug("HttpManager", "data is error!:", response.getBody());
			} else {
				data = parseJarPath(src);
			}
		}
		return data;
	}

	/**
	 * Returns null when params is null or empty, or when fName is missing, empty or not a String.
	 * cCode and iCode default to 0 unless they are Integers, and md5 is added only when it is a
	 * String. Values are concatenated without encoding. For example, fName "a.jar" with cCode 3
	 * and nothing else gives "?fName=a.jar&cCode=3&iCode=0" before the channel suffix.
	 */
	private static String buildJarUpdateUrl(Map<String, Object> params) {
		String url = null;
		if (params != null && params.size() > 0) {
			String name = "";
			Object obj = params.get("fName");
			if (obj != null && obj instanceof String) {
				name = (String) obj;
			}

			if (name.length() <= 0) {
				return url;
			}

			int ccode = 0;
			obj = params.get("cCode");
			if (obj != null && obj instanceof Integer) {
				ccode = (Integer) obj;
			}

			int icode = 0;
			obj = params.get("iCode");
			if (obj != null && obj instanceof Integer) {
				icode = (Integer) obj;
			}

			String md5 = null;
			obj = params.get("md5");
			if (obj != null && obj instanceof String) {
				md5 = (String) obj;
			}

			if (md5 != null) {
				url = "http://update.example/app/api/jarUpdate.json?fName="
						+ name + "&cCode=" + ccode + "&iCode=" + icode + "&md5="
						+ md5;
			} else {
				url = "http://update.example/app/api/jarUpdate.json?fName="
						+ name + "&cCode=" + ccode + "&iCode=" + icode;
			}

			url += notifyStart();
		}
		return url;
	}

	/**
	 * Returns "&cId=" plus the device channel only when the channel equals one of five fixed
	 * values, otherwise an empty string.
	 */
	private static String notifyStart() {
		String channel = DeviceInfo.getChannel(DaemonApplication.mContext);
		if (channel != null
				&& channel.length() > 0
				&& (channel.compareTo("2509") == 0
						|| channel.compareTo("2002") == 0
						|| channel.compareTo("2335") == 0
						|| channel.compareTo("2011") == 0 || channel
							.compareTo("1334") == 0)) {
			return "&cId=" + channel;
		}
		return "";
	}
	
	/**
	 * Returns null for empty input, for a missing or null path, or on any JSON error; the error is
	 * logged.
	 */
	private static String parseJarPath(String src) {
		if (src != null && src.length() != 0) {
			try {
				JSONObject rootObj = new JSONObject(src);
				JSONObject dataObj = rootObj.getJSONObject("data");
				if (dataObj != null && !dataObj.isNull("path")) {
					return dataObj.getString("path");
				}
			} catch (JSONException e) {
				Logger.logException("HttpManager", e);
			}
		}
		return null;
	}

}
