package com.drarivik.ShouJiKongService.upgrade;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVersionMsg extends AppMsg {
    
	
    public CheckVersionMsg(int actionId, int viewId,
            HashMap<String, Object> sendData) {
        super(actionId, viewId, sendData);
    }

    @Override
    public String getUrl() {
        return getSelfUpdUrl(mSendData);
    }
    
    private String getSelfUpdUrl(Map<String, Object> m) {
        if (m == null) {
            return null;
        }

        StringBuilder b = new StringBuilder();
        b.append(HttpConfig.mAppUpdUrl);

        try {
            String id = (String)m.get("id");
            if (id != null) {
                String idStr = URLEncoder.encode(id,"utf-8");
                b.append("id");
                b.append('=');
                b.append(idStr);
            }
            if (m.containsKey("vCode")) {
	            int vCode = ((Integer)m.get("vCode")).intValue();
	            b.append('&');
	            b.append("vCode");
	            b.append('=');
	            b.append(vCode);
        	}
            if (m.containsKey("cCode")) {
	            String cCode = URLEncoder.encode((String)m.get("cCode"));
	            b.append('&');
	            b.append("cCode");
	            b.append('=');
	            b.append(cCode);
        	}
            if (m.containsKey("vType")) {
	            int vType = ((Integer)m.get("vType")).intValue();
	            b.append('&');
	            b.append("vType");
	            b.append('=');
	            b.append(vType);
        		}
            if (m.containsKey("reqType")) {
	            int vType = ((Integer)m.get("reqType")).intValue();
	            b.append('&');
	            b.append("reqType");
	            b.append('=');
	            b.append(vType);
        	}
            if (m.containsKey("appCode")) {
	            int vType = ((Integer)m.get("appCode")).intValue();
	            b.append('&');
	            b.append("appCode");
	            b.append('=');
	            b.append(vType);
    		}
        } catch (Exception e) {

        }
        
        return b.toString();
    }

    @Override
    public Object handleData(String data) {
    	return getNewCheckVersion(data);
    }

    /**
     * 解析升级检查返回的 JSON 数据。
     */
	private CheckVersion getNewCheckVersion(String data) {
		
		CheckVersion bean = new CheckVersion();
		JSONObject object = null;
		JSONObject jo = null;
		try {
			object = new JSONObject(data);
			jo = object.getJSONObject("data");
			if (!jo.isNull("versionName"))
				bean.setVersion(jo.getString("versionName")); 
			if (!jo.isNull("versionCode"))
				bean.setVersionCode(jo.getInt("versionCode")); 
			if (!jo.isNull("apkUrl"))
				bean.setDowloadurl(jo.getString("apkUrl")); 
			if (!jo.isNull("publishTime"))
				bean.setPublishTime(jo.getString("publishTime")); 
			if (!jo.isNull("crc"))
				bean.setCrc(jo.getString("crc")); 
			if (!jo.isNull("upForce"))
				bean.setIsforce(jo.getInt("upForce")); 
		
			int sType = 0;
			if (!jo.isNull("sType")){
				sType = jo.getInt("sType");
				bean.setTipType(sType); 
			}
			if(sType == 1 || sType==3){
				if (!jo.isNull("bTitle"))
					bean.setStatusTitle(jo.getString("bTitle")); 
				if (!jo.isNull("bSmallTips"))
					bean.setStatusContent(jo.getString("bSmallTips")); 
				if (!jo.isNull("bPopText"))
					bean.setStatusPopText(jo.getString("bPopText")); 
			}
			if(sType==2 || sType==3){
				if (!jo.isNull("ptTitle"))
					bean.setDeskTitle(jo.getString("ptTitle")); 
				if (!jo.isNull("ptPopText"))
					bean.setDeskContent(jo.getString("ptPopText")); 
				
				if (!jo.isNull("ptlBtnText"))
					bean.setDeskLBtn(jo.getString("ptlBtnText")); 
				if (!jo.isNull("ptrBtnText"))
					bean.setDeskRBtn(jo.getString("ptrBtnText")); 
				if (!jo.isNull("prTitle"))
					bean.setDeskRichTitle(jo.getString("prTitle")); 
				if (!jo.isNull("prPopText"))
					bean.setDeskRichContent(jo.getString("prPopText")); 
				if (!jo.isNull("prlBtnText"))
					bean.setDeskLBtn(jo.getString("prlBtnText")); 
				if (!jo.isNull("prrBtnText"))
					bean.setDeskRBtn(jo.getString("prrBtnText")); 
			}
			 if(sType == 11 || sType ==13){
				//更新的弹窗 MT 更新普通推送
					if (!jo.isNull("mtTitle"))
						bean.setDeskTitle(jo.getString("mtTitle")); 
					if (!jo.isNull("mtPopText"))
						bean.setDeskContent(jo.getString("mtPopText")); 
					
					if (!jo.isNull("mtlBtnText"))
						bean.setDeskLBtn(jo.getString("mtlBtnText")); 
					if (!jo.isNull("mtrBtnText"))
						bean.setDeskRBtn(jo.getString("mtrBtnText")); 
				 //更新的弹窗 MR 更新富媒体推送
					if (!jo.isNull("mrTitle"))
						bean.setDeskRichTitle(jo.getString("mrTitle")); 
					if (!jo.isNull("mrPopText"))
						bean.setDeskRichContent(jo.getString("mrPopText")); 
					if (!jo.isNull("mrlBtnText"))
						bean.setDeskLBtn(jo.getString("mrlBtnText")); 
					if (!jo.isNull("mrrBtnText"))
						bean.setDeskRBtn(jo.getString("mrrBtnText")); 
				}
			
			else if(sType ==12 || sType==13){
				//更新的弹窗 MUT 更新普通推送
					if (!jo.isNull("mutTitle"))
						bean.setDeskTitle(jo.getString("mutTitle")); 
					if (!jo.isNull("mutPopText"))
						bean.setDeskContent(jo.getString("mutPopText")); 
					if (!jo.isNull("mutlBtnText"))
						bean.setDeskLBtn(jo.getString("mutlBtnText")); 
					if (!jo.isNull("mutrBtnText"))
						bean.setDeskRBtn(jo.getString("mutrBtnText")); 
				 //更新的弹窗 MUR 更新富媒体推送
					if (!jo.isNull("murTitle"))
						bean.setDeskRichTitle(jo.getString("murTitle")); 
					if (!jo.isNull("murPopText"))
						bean.setDeskRichContent(jo.getString("murPopText")); 
					if (!jo.isNull("murlBtnText"))
						bean.setDeskLBtn(jo.getString("murlBtnText")); 
					if (!jo.isNull("murrBtnText"))
						bean.setDeskRBtn(jo.getString("murrBtnText")); 
			}
		} catch (Exception e) {
		}
		return bean;

	}
	
	
	
    @Override
    public boolean getIsUseCache() {
        return true;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }
}
