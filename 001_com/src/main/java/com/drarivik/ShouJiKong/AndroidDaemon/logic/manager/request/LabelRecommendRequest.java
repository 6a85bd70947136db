/*
 * Loads the label recommendation list for one catalog and parses it into CatalogEntry objects.
 * Actions 17, 26 and 68 share one cached URL built from the integer "catalog" entry of sendData.
 * handleData then caps the result at six entries for 17 and 26 and keeps all entries for 68. Any
 * other action id gets a null URL and null data, and getIsReportData returns true whatever the
 * action.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;

public class LabelRecommendRequest extends BaseMsg {

    public LabelRecommendRequest(int viewId, int actionId, HashMap<String, Object> sendData) {
        super(viewId, actionId, sendData);
    }

    @Override
    public boolean getIsUseCache() {
        switch (actionId) {
            case 17:
            case 26:
            case 68:
                return true;
        }
        return false;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }

    @Override
    public String getUrl() {
        String url = null;
        switch (actionId) {
            case 17:
            case 26:
            case 68:
                // catalog defaults to 0 when sendData is null or the value is not an Integer. With
                // catalog 5 the URL ends in "label-recommend-list.json?catalog=5&version=1".
                int catalog = 0;
                if (sendData != null && sendData.get("catalog") instanceof Integer) {
                    catalog = (Integer) sendData.get("catalog");
                }
                url = UrlConfig.cdnApiPath + "catalog/label-recommend-list.json?catalog="+catalog+"&version=1";
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public Object handleData(String data) {
        switch (actionId) {
            case 17:
            case 26:
            	// at most 6 entries
                return parseCatalogsLimited(data, 6);

            case 68:
                return parseCatalogs(data);
        }
        return null;
    }

    /**
     * 解析标签列表
     */
    private ArrayList<CatalogEntry> parseCatalogs(String jsonData) {
        // Null or empty text and an empty "data" array both return null. A missing "data" key or a
        // non-object element throws JSONException and also returns null.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        ArrayList<CatalogEntry> apps = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            int len = jsonArray.length();
            if (len > 0) {
                apps = new ArrayList<CatalogEntry>(len);

                for (int i = 0; i < len; i++) {
                	CatalogEntry entry = new CatalogEntry();
                	JSONObject obj = jsonArray.getJSONObject(i);
                	
                	// Keys map to entry fields as follows: "catalog" becomes the count, "type" the
                	// order, "hot" the enabled flag and "typeIdOrName" the URL. Absent or JSON
                	// null keys leave the entry's defaults.
                	if(!obj.isNull("id")) {
                		entry.setEntryId(obj.getInt("id"));
                	}
                	
                	if(!obj.isNull("name")) {
                		entry.setTitle(obj.getString("name"));
                	}
                	
                	if(!obj.isNull("catalog")) {
                		entry.setCount(obj.getInt("catalog"));
                	}
                	
                	if(!obj.isNull("type")) {
                		entry.setOrder(obj.getInt("type"));
                	}
                	
                	if(!obj.isNull("hot")) {
                		entry.setEnabled(obj.getBoolean("hot"));
                	}
                	
                	if(!obj.isNull("typeIdOrName")) {
                		entry.setUrl(obj.getString("typeIdOrName"));
                	}

                    apps.add(entry);
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return apps;
    }
    
    /**limit catalogs count*/
    private ArrayList<CatalogEntry> parseCatalogsLimited(String jsonData, int maxCount) {
    	ArrayList<CatalogEntry> apps = null;
    	
    	if (jsonData == null || jsonData.length() == 0) {
            return null;
        }
    	
    	try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			int len = jsonArray.length();
			// A maxCount of zero or less returns null. This check runs after parsing, so malformed
			// text still yields null through the catch.
			if(maxCount <= 0) {
				return null;
			}
			
			// Only the first maxCount elements are read. With 10 elements and maxCount 6, entries
			// 0 to 5 are built and later elements are never inspected, so a malformed element past
			// the limit does not fail the call.
			if(len > maxCount) {
				len = maxCount;
			}
			
			// Unlike parseCatalogs, an empty "data" array gives an empty list here, not null.
			apps = new ArrayList<CatalogEntry>();
			
			for(int i = 0; i < len; i++) {
				CatalogEntry entry = new CatalogEntry();
            	JSONObject obj = jsonArray.getJSONObject(i);
            	
            	// Uses the same key-to-field mapping as parseCatalogs.
            	if(!obj.isNull("id")) {
            		entry.setEntryId(obj.getInt("id"));
            	}
            	
            	if(!obj.isNull("name")) {
            		entry.setTitle(obj.getString("name"));
            	}
            	
            	if(!obj.isNull("catalog")) {
            		entry.setCount(obj.getInt("catalog"));
            	}
            	
            	if(!obj.isNull("type")) {
            		entry.setOrder(obj.getInt("type"));
            	}
            	
            	if(!obj.isNull("hot")) {
            		entry.setEnabled(obj.getBoolean("hot"));
            	}
            	
            	if(!obj.isNull("typeIdOrName")) {
            		entry.setUrl(obj.getString("typeIdOrName"));
            	}

                apps.add(entry);
			}
		} catch (JSONException e) {
			return null;
		}
    	
    	 return apps;
    }
}
