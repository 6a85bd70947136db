/*
 * Fetches an unlock ranking from a remote JSON endpoint and keeps the last reply in preferences as
 * one string of date, unlock duration and JSON joined by dashes. getRankWithCache reuses the
 * cached JSON while its stored duration matches. The other readers split the same string to get
 * the date or the parsed bean.
 */
package com.drarivik.ShouJiKong.AppTime.report;

import com.cmcm.http.HttpRequest;
import com.cmcm.http.HttpRequester;
import com.cmcm.http.HttpResponse2;
import com.alibaba.fastjson.JSON;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.prefs.AppTimePrefs;

public class AppTimeRemote {

	/** System property naming the unlock-rank host (e.g. http://127.0.0.1:8080/ for a local stand-in). */
	public static final String HOST_PROPERTY = "sjk.unlockrank.host";

	public static String fetchRank(int unlockDuration,String rankDate){
		StringBuilder sbParams = new StringBuilder();
		// Dividing by 60 gives whole minutes, never below 2: 90 gives 1, which is raised to 2, and
		// 600 gives 10.
		int minuteValue = unlockDuration/60;
		if(minuteValue < 2){
			minuteValue = 2;
		}
		sbParams.append("unlock_duration").append("=").append(minuteValue);
		sbParams.append("&");
		sbParams.append("rank_date").append("=").append(rankDate);
		final String url = System.getProperty(HOST_PROPERTY, "http://cms.unlockrank.example/") + "app/api/cdn/userunlock/unlock-rank.json?"+sbParams.toString();
        HttpRequest request = new HttpRequest(url);
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);

        HttpResponse2 response = HttpRequester.fetch(request);
        // A null response or any status other than 200 yields an empty string.
        if (response != null && response.getStatusCode() == 200) {
            return response.getBody();
        }
        return "";

	}
	
	public static String getRankWithCache(int unlockDuration,String rankDate){
		boolean needUpdate = false;
		String temp = getCachedRaw();
		if(!temp.isEmpty()){
			// The limit of 3 keeps dashes inside the JSON in the third part; a value with fewer
			// parts counts as duration 0 with no JSON.
			String[] valList = temp.split("-", 3);
			String strDuration = valList.length == 3 ? valList[1] : "0";
			temp = valList.length == 3 ? valList[2] : "";
			if(Integer.valueOf(strDuration) != unlockDuration){
				needUpdate = true;
			}
		}
		// This method only reads the cache; storing a fresh reply is left to saveCache.
		if(temp.isEmpty()){
			temp = fetchRank(unlockDuration,rankDate);
		}
		if(needUpdate){
			temp = fetchRank(unlockDuration,rankDate);
		}
		return temp;
	}
	
	public static AppTimeCloudBean getCloudBean(){
		String temp = getCachedRaw();
		String[] valList = temp.split("-", 3); //3部分：日期+-+解锁时长+-+json字符串
		String json = valList.length == 3 ? valList[2] : "";
		return JSON.parseObject(json, AppTimeCloudBean.class);
	}
	
	public static long getCachedDate(){
		String cached = getCachedRaw();
		 // 3部分：日期+-+解锁时长+-+json字符串
		String[] valList = cached.split("-", 3);
		String strDate = valList.length == 3 ? valList[0] : "0";
		return Long.valueOf(strDate);
	}
	
	private static String getCachedRaw() {
		return AppTimePrefs.getYesterdayReportValue();
	}
	
	public static void saveCache(long date, int unlockDuration,String jsonData) {
        // Written as date, duration and JSON joined by dashes; for a duration of 300 the second
        // part reads 300.
        AppTimePrefs.setYesterdayReportValue(date + "-" + unlockDuration + "-" + jsonData);
	}
}
