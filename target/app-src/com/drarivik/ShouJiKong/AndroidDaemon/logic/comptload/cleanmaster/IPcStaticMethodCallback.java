package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

import java.util.List;
import java.util.Set;

public interface IPcStaticMethodCallback {
  /**
   * The long[] is passed by reference, so element writes by an implementation reach the caller.
   */
  public void onStaticCallback(String pkgName, int type, Object progress, long[] value,
                               List<String> classList);
  public boolean checkStaticCallback(String path, int type, Object progress,
                              List<String> classList, List<String> rclist);
  public String getMainTabFilterPkName();

  public void dispatchStaticResult(String key, int type, Object progress, long[] value,
                                   List<String> classList);
  public Set<Integer> getInstallingHashSet();

  public void setPosition(int position);

  public String getSortKey(String pkgName);
  public String getPinYin(String pkgName);

  /**
   * Returns Object; callers must cast to the type they expect.
   */
  public Object getDBManagerBase(String pkgName);

}
