package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

import android.content.Context;

public interface IPcJarCleanMutual {
  /**
   * Interface fields are implicitly static final; this constant is inlined into callers at compile
   * time.
   */
  public final int SUPPORT_PCJAR_CLEAN_VER = 1;
  public boolean isSupport(int major, int minor);
  public boolean getIsOpenSd();
  public boolean isReadyed();
  public void initClear(Context context);
}
