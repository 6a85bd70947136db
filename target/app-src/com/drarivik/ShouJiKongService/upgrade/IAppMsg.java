package com.drarivik.ShouJiKongService.upgrade;

import java.util.HashMap;

public interface IAppMsg {

    public String getUrl();
    
    public Object handleData(String data);
    
    
    public boolean getIsUseCache();
    
    public boolean getIsReportData();
    
    public int getActionId();
    public int getViewId();

    public HashMap<String, Object> getSendData();

    public String getBody();

    public int getContentType();

    public int getRequestMethod();
}
