package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

public interface IGameBoxBean {
  /**
   * Public covariant clone: callers get an IGameBoxBean without casting.
   */
  public IGameBoxBean clone();

  public String getPkname();
  public void setPkname(String pkname);

  public int getMemorySize();
  public void setMemorySize(int size);

  public int getType();
  public void setType(int type);
}
