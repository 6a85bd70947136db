/*
 * Extends BaseAppBean with a package name, download path, app id and a settable
 * different-signature-upgrade flag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.bean.BaseAppBean;

public interface IInstallInfo extends BaseAppBean{
  public String getPkgName();
  public String getDownloadPath();
  public int getAppId();
  public boolean isDiffSigUpgrade();
  public void setDiffSigUpgrade(boolean isUpgrade);

}
