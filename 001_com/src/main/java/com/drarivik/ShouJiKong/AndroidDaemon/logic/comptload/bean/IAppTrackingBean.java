/*
 * Describes a tracking record for one app that extends BaseAppBean. It adds an id, version,
 * market, content, tab, page, area and site fields, several byte-sized codes and an update flag.
 * It is a pure accessor contract, and copies are made through the typed clone declared here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.bean.BaseAppBean;

public interface IAppTrackingBean extends BaseAppBean{
  public int getSoftid();
  public void setSoftid(int id);

  public int getDownloadtime();
  public void setDownloadtime(int time);

  public byte getDetail();
  public void setDetail(byte detail);

  public String getAppver();
  public void setAppver(String ver);

  /**
   * Redeclared as public with the interface's own return type, so callers get a copy without
   * casting. Because no checked exception is declared, implementations cannot throw
   * CloneNotSupportedException from it.
   */
  public IAppTrackingBean clone();

  public String getPackageName();
  public void setPackageName(String name);

  public String getMarketname();
  public void setMarketname(String name);

  public String getName();
  public void setName(String name);

  public String getContent1();
  public void setContent1(String content);

  public String getContent2();
  public void setContent2(String content);

  public String getSigns();
  public void setSigns(String signs);

  public String getTab1();
  public void setTab1(String tab);

  public String getTab2();
  public void setTab2(String tab);

  public String getApppage();
  public void setApppage(String page);

  public int getArea();
  public void setArea(int area);

  public int getSite();
  public void setSite(int site);

  public byte getType();
  public void setType(byte type);

  public byte getSubtype();
  public void setSubtype(byte subtype);

  public int getIndex();
  public void setIndex(int index);

  public byte getAction();
  public void setAction(byte action);

  public byte getUnion();
  public void setUnion(byte union);

  public boolean isUpdate();
  public void setUpdate(boolean bUpdate);
}
