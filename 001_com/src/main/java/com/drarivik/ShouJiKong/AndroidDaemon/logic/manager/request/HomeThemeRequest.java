/*
 * Requests the home-page metro tile list and parses it into a map keyed "A" to "D", one
 * HomeThemeBean list per layout section found in the reply. The constructor sets actionId to 6
 * whatever arguments it gets, and getUrl and handleData do not branch on it. The URL always
 * carries version=2, plus a flowwx value taken from sendData when that map is non-empty.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-主题 请求
 */
public class HomeThemeRequest extends BaseMsg {
	public HomeThemeRequest(int viewType, int requestType, HashMap<String, Object> sendData) {
		super(viewType, requestType, sendData);
		// Set after super so that it replaces whatever actionId the base constructor assigned.
		this.actionId = 6;
	}

	@Override
	public String getUrl() {
		return buildThemeUrl(sendData);
	}
	@Override
	public Object handleData(String resultStr) {
		return parseHomeThemes(resultStr);
	}
	@Override
	public boolean getIsReportData() {
		return true;
	}
	private String buildThemeUrl(Map mapData) {
		StringBuilder sb = new StringBuilder();
		sb.append(UrlConfig.mobileApiPath).append("/mobile-metroinfolist.json?version=2");
		// Any non-empty map adds the flag from "weixin_version"; e.g. {weixin_version: 3} gives
		// "...version=2&flowwx=3".
		if(mapData != null && mapData.size() > 0) {
			sb.append("&flowwx=").append(((Integer)mapData.get("weixin_version")).intValue());
		}
		return sb.toString();
	}
	private HashMap<String, List<HomeThemeBean>> parseHomeThemes(String content) {
		// A section's key is added only when that section exists and its "metrolist" is non-empty;
		// any JSONException returns null for the whole map and drops sections already parsed.
		HashMap<String, List<HomeThemeBean>> homeThemes = new HashMap<String, List<HomeThemeBean>>();
		try {
			JSONObject jsonObj = new JSONObject(content);
			List<HomeThemeBean> homePageACache = null;
			List<HomeThemeBean> homePageBCache = null;
			List<HomeThemeBean> homePageCCache = null;
			List<HomeThemeBean> homePageDCache = null;
			// A 添加来自于 JSON中的 theme 的字段信息
			if (!jsonObj.isNull("A")) {
				JSONObject objAHomePage = jsonObj.getJSONObject("A");
				if (!objAHomePage.isNull("metrolist")) // 首页A版本
				{
					JSONArray homeThemListArr = objAHomePage.getJSONArray("metrolist");
					if(homeThemListArr != null && homeThemListArr.length() >0)
					{
						homePageACache = parseThemeList(homeThemListArr);
						if(homePageACache != null){
							homeThemes.put("A",homePageACache);
						}
					}
				}
			}
			//B 添加来自于 JSON中的 theme 的字段信息
			if (!jsonObj.isNull("B")) {
				JSONObject objHomePageB = jsonObj.getJSONObject("B");
				if (!objHomePageB.isNull("metrolist"))// 首页B版本
				{
					JSONArray homeThemListArr = objHomePageB.getJSONArray("metrolist");
					if(homeThemListArr != null && homeThemListArr.length() >0)
					{
						homePageBCache = parseThemeList(homeThemListArr);
						if(homePageBCache != null){
							homeThemes.put("B",homePageBCache);
						}
					}
				}
			}
			//C 添加来自于 JSON中的 theme 的字段信息
			if (!jsonObj.isNull("C")) {
				JSONObject objHomePageC = jsonObj.getJSONObject("C");
				if (!objHomePageC.isNull("metrolist"))// 首页C版本
				{
					JSONArray homeThemListArr = objHomePageC.getJSONArray("metrolist");
					if(homeThemListArr != null && homeThemListArr.length() >0)
					{
						homePageCCache = parseThemeList(homeThemListArr);
						if(homePageCCache != null){
							homeThemes.put("C",homePageCCache);
						}
					}
				}
			}
			//D 添加来自于 JSON中的 theme 的字段信息
			if (!jsonObj.isNull("D")) {
				JSONObject objHomePageD = jsonObj.getJSONObject("D");
				if (!objHomePageD.isNull("metrolist"))// 首页D版本
				{
					JSONArray homeThemListArr = objHomePageD.getJSONArray("metrolist");
					if(homeThemListArr != null && homeThemListArr.length() >0)
					{
						homePageDCache = parseThemeList(homeThemListArr);
						if(homePageDCache != null){
							homeThemes.put("D",homePageDCache);
						}
					}
				}
			}
		} catch (JSONException e) {
			// Callers get null here rather than a partly filled map.
			homeThemes = null;
		}
		return homeThemes;
	}
	/**
	 * Returns null for an empty array, which the null checks on its result cover; otherwise one
	 * bean per element in array order, each field set only when its key is present and non-null.
	 */
	private List<HomeThemeBean> parseThemeList(JSONArray dataArr) throws JSONException {
		List<HomeThemeBean> datas = null;
		for (int j = 0; j < dataArr.length(); j++) {
			if (datas == null) {
				datas = new ArrayList<HomeThemeBean>();
			}
			HomeThemeBean bean = new HomeThemeBean();
			JSONObject data = dataArr.getJSONObject(j);
			if (!data.isNull("appOrTagId"))
				bean.setAppOrTagId( data.getInt("appOrTagId"));
			if (!data.isNull("type"))
				bean.setType( data.getInt("type"));
			if (!data.isNull("mediumPics"))
				bean.setMediumPics(data.getString("mediumPics"));
			if (!data.isNull("bigPics"))
				bean.setBigPics(data.getString("bigPics"));
			if (!data.isNull("picType"))
				bean.setPicType(data.getInt("picType"));
			if (!data.isNull("smallPics"))
				bean.setSmallPics( data.getString("smallPics"));
			if (!data.isNull("catalog"))
				bean.setCatalog( data.getInt("catalog"));
			if (!data.isNull("name"))
				bean.setName( data.getString("name"));
			if (!data.isNull("versionCode"))
				bean.setVersionCode( data.getInt("versionCode"));
			if(!data.isNull("noPicName"))
				bean.setNoPicName( data.getString("noPicName"));
			datas.add(bean);
		}
		return datas;
	}

}
