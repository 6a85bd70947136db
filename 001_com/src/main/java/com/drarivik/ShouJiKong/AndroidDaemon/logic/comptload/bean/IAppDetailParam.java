/*
 * Declares getter and setter pairs for an app's detail parameters, including a nested AppBean2.
 * AppDetailParamAdapter implements it by forwarding each call to a wrapped object through
 * reflection.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;

public interface IAppDetailParam {

    public int getId();

    public void setId(int id);

    public void setDownloadType(int downloadType);

    public int getDownloadType();

    public int getCatalog();

    public void setCatalog(int catalog);

    public int getPosition();

    public void setPosition(int position);

    public int getPic_type();

    public void setPic_type(int pic_type);

    public String getAppName();

    public void setAppName(String appName);

    public String getVersion();

    public void setVersion(String version);

    public String getLastupdatetime();

    public void setLastupdatetime(String lastupdatetime);

    public int getDownlongRankInt();

    public void setDownlongRankInt(int downlongRankInt);

    public String getFrom();

    public void setFrom(String from);

    public String getPkName();

    public void setPkName(String pkName);

    public String getSize();

    public void setSize(String size);

    public String getPatchSize();

    public void setPatchSize(String patchSize);

    /**
     * In AppDetailParamAdapter, getAppBean returns a new copy on each call and setAppBean writes
     * nothing. A bean passed to setAppBean is therefore never returned by getAppBean in that
     * implementation.
     */
    public AppBean2 getAppBean();

    public void setAppBean(AppBean2 appBean);

    public boolean isFromSearchList();

    public void setFromSearchList(boolean fromSearchList);

    public boolean isAutoDownload();

    public void setAutoDownload(boolean autoDownload);

}
