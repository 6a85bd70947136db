/*
 * Sends card click reports and card requests to the server, and starts a download for the app that
 * comes back. reportCardClick submits request 286 with action 67, and refresh asks for action 50,
 * but only on Wi-Fi. onResult handles a successful answer to either action by tagging the app with
 * report data that carries the configured source, then passing it to the download manager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;

import java.util.HashMap;

public class CardRequester implements ResultCallback {
	private int source = 0;
	public void reportCardClick(final long apkId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", apkId);
		AppManager.getInstance().submitRequest(RequestFactory.create(286, 67, paramMap), this);
	}
	public void refresh() {
		requestCards();
	}
	private void requestCards() {
		// Without Wi-Fi nothing is requested, so no download follows.
		if (NetworkUtils.isWifiConnected(DaemonApplication.mContext)) {
			AppManager.getInstance().loadImageWithParams(287, this, 50, null);
		}
	}
	private void fillReportData(AppInfo appinfo, int source) {
		ReportData reportData = new ReportData();
		reportData.setArea(source);
		reportData.setContent1("n");
		reportData.setContent2("n");
		reportData.setApppage("n");
		reportData.setSite(0);
		appinfo.setReportData(reportData);
	}
	@Override
	public void onResult(int key, int action, Response response) {
		if (ResponseCode.Succeed == response.getResponseCode())
	   	{
			// Other actions and failed responses are ignored; the data is cast to AppInfo, so both
			// actions must return one.
			if (action == 50 || action == 67)
			{
				AppInfo info = (AppInfo) response.getData();				
				fillReportData(info, getSource());
				DownloadManager.getInstance().startAppDownloadSimple(info);
			}
	   	}
	}
	@Override
	public void onStateChange(int key, int action, int status, long count,
			long total) {
	}
	/**
	 * Set by CardBase from its constructor's report default, for example 4605 for the scan view.
	 */
	public void setSource(int area) {
		this.source = area;
	}
	public int getSource() { 
		return this.source;
	}
}
