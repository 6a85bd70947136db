/*
 * Builds the request for the upgrade-page promo list. It reads a cached JSON file from the CDN
 * base URL and parses its "data" array into promo cards. The parsed list is returned in a
 * SparseArray under key 1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.BaseMsg;

public class PromoListRequest extends BaseMsg {

	public PromoListRequest(int msgType, int actionId,
			HashMap<String, Object> param) {
		super(msgType, actionId, param);
		// The action id is forced to 53 whatever the caller passes, so the 53 branches in getUrl
		// and handleData are the ones taken.
		this.actionId = 53;

	}
	
	@Override
	public boolean getIsUseCache() {
		return true;
	}
	
	@Override
	public String getUrl() {
		if (actionId == 53) {
			return UrlConfig.actCdnUrl + "market_update_promo/01.json";
		}

		return "";
	}

	public Object handleData(String strData) {
		if (actionId == 53) {
			return parsePromo(strData);
		}

		return new SparseArray<Object>();
	}

	private SparseArray<Object> parsePromo(String strData) {
		List<UpgradePromoCard> promoList = new ArrayList<UpgradePromoCard>();
		// Null or empty input gives null rather than an empty result.
		if (strData == null || strData.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(strData);
			JSONArray array = json
					.getJSONArray("data");
			if(array != null && array.length() > 0) {
				int len = array.length();
				for(int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					// Entries without a "type" key are skipped.
					if(obj.isNull("type")) {
						continue;
					}
					// The value is discarded, but a non-integer type throws JSONException, which
					// aborts the whole parse and returns null.
					obj.getInt("type");
					UpgradePromoCard cardData = new UpgradePromoCard();
					cardData.parseJson(obj);
					if(cardData != null) {
						promoList.add(cardData);
					}
				}
			}
			SparseArray<Object> result = new SparseArray<Object>();
			// The list is stored under key 1 even when no entry survived, so callers get an empty
			// list rather than null.
			result.append(1,
					promoList);
			
			return result;
		} catch (JSONException e) {
			// malformed data yields no result
		}

		return null;
	}
	
	@Override
	public boolean getIsReportData() {
		return true;
	}

}
