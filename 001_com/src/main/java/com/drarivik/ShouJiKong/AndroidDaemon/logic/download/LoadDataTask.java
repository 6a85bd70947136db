/*
 * Runnable, submitted by loadData, that calls the current component's loadData on a pool thread
 * with the given index and flag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

class LoadDataTask
  implements Runnable
{
  final AppUpgradeManager2 outer;
  final int upgradeType;
  final boolean forceLoad;

  LoadDataTask(AppUpgradeManager2 outer, int upgradeType, boolean forceLoad)
  {
    this.outer = outer;
    this.upgradeType = upgradeType;
    this.forceLoad = forceLoad;
  }

  @Override
  public void run()
  {
    this.outer.upgradeInvoke.loadData(this.upgradeType, this.forceLoad);
  }
}
