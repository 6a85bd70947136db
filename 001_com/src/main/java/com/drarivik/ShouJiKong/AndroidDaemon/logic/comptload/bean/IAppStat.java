/*
 * Defines the getter and setter contract for a per-app usage record. The record holds identity
 * (name, package, version code), run counters and several long time values. It carries no
 * behavior, so implementations decide the units and the storage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

public interface IAppStat {
  public String getName();
  public void setName(String name);

  public String getPackageName();
  public void setPackageName(String pkg);

  public String getVerCode();
  public void setVerCode(String vercode);

  public long getRunOneTime();
  public void setRunOneTime(long time);

  public int  getRunTimes();
  public void setRunTimes(int times);

  public long getTotalTime();
  public void setTotalTime(long time);

  public long getRunDate();
  public void setRunDate(long time);

  public long getFirstTime();
  public void setFirstTime(long time);

  public long getBeginTime();
  public void setBeginTime(long time);

  /**
   * Flags are exposed as int rather than boolean, so implementations must keep these exact
   * signatures.
   */
  public int isSystemApp();
  public void setIsSystemApp(int isSystemApp);

  public int isStarApp();
  public void setIsStarApp(int isStarApp);

  public long getDate();
  public void setDate(long date);
}
