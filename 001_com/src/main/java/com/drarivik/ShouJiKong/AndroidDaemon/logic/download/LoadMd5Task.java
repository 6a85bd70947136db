/*
 * Runnable that makes the current component load its data lacking signature MD5s on a pool thread.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

class LoadMd5Task
  implements Runnable
{
  final AppUpgradeManager2 outer;

  LoadMd5Task(AppUpgradeManager2 outer)
  {
    this.outer = outer;
  }

  @Override
  public void run()
  {
    this.outer.upgradeInvoke.loadDataWithNoSignatureMd5();
  }
}
