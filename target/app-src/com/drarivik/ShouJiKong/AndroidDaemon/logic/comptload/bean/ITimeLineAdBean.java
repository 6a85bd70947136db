package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

public interface ITimeLineAdBean {
  public void setPkname(String pkname);
  public String getPkname();

  /**
   * Push and report times are plain Strings; no format is enforced here.
   */
  public void setPushTime(String pushtime);
  public String getPushTime();

  public void setReportTime(String reporttime);
  public String getReportTime();

  public int getStartIndex();
  public void setStartIndex(int startindex);

  public int getAppId();
  public void setAppId(int appid);

  public ITimeLineAdBean clone();
}
