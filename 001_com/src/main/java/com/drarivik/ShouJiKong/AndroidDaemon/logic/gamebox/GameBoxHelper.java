/*
 * Singleton that keeps the game box table in step with the installed apps. refreshGameBoxes keeps
 * apps that MemorySizeProvider gives a non-negative size or that the fuzzy library matches. It
 * sorts them newest download first and saves them with type 1. onPackageChanged deletes the row
 * when a package is removed. When one is added it applies the same game test, raises the stored
 * max_memory, and inserts or updates the row. getAppLabel also serves FuzzyGameUtil's label
 * matching.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppIconHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.GameBoxBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 游戏盒数据的加载和更新逻辑集中操作
 *
 */
public class GameBoxHelper {

  private static GameBoxHelper instance = null;

  public static GameBoxHelper getInstance() {
    // The lock is taken on every call, not only on first creation.
    synchronized (GameBoxHelper.class) {
      if (instance == null) {
        instance = new GameBoxHelper();
      }
    }
    return instance;
  }
  
  /**
   * 按下载时间从新到旧排序
   * */
  public void sortByDownloadTime(ArrayList<AppInfo2> list) {
    // Null items sort first, then larger download times come before smaller ones. Example: times
    // 300, 100, 200 become 300, 200, 100. Equal times compare as 0, and Collections.sort keeps
    // their input order.
    Collections.sort(list, new Comparator() {

      @Override
      public int compare(Object object1, Object object2) {
          return compareByDownloadTime((AppInfo2) object1, (AppInfo2) object2);
      }

      public int compareByDownloadTime(AppInfo2 object1, AppInfo2 object2) {
          int order = 0;
          if (object1 == null && object2 == null) {
              order = 0;
          } else if (object1 == null && object2 != null) {
              order = -1;
          } else if (object1 != null && object2 == null) {
              order = 1;
          } else {
              long time1 = object1.getDownloadTime();
              long time2 = object2.getDownloadTime();
              if (time1 > time2) {
                  order = -1;
              } else if (time1 < time2) {
                  order = 1;
              }
          }

          return order;
      }
  });
  }
  
  public void refreshGameBoxes(Context ctx, ArrayList<AppInfo2> list) {
    if (ctx == null || list == null) {
      return;
    }
    
    // Appends matches to the caller's list. Saving then uses a copy, so the duplicate filtering in
    // GameBoxDbHelper leaves the caller's list unchanged.
    addMatchingApps(list, ctx);
    
    if (list != null && !list.isEmpty()) {
      getInstance().sortByDownloadTime(list);
      ArrayList<AppInfo2> finalList = new ArrayList<AppInfo2>();
      finalList.addAll(list);
      saveToDatabase(finalList);
    }
  }
  
  /**
   * 匹配游戏APP并进行筛选
   */
  public void addMatchingApps(ArrayList<AppInfo2> appList, Context ctx) {
    ArrayList<AppInfo2> tempList = new ArrayList<AppInfo2>();
    AppIconHelper.fillAppList(tempList, 1, ctx);
    if (tempList != null && tempList.size() > 0) {
      for (int i = 0; i < tempList.size(); i++) {
        AppInfo2 app = tempList.get(i);
        int mSize = MemorySizeProvider.getInstance().getMemorySize(app.getPkname());

        // Apps with a negative size are kept only if the fuzzy library matches them. They are then
        // stored with that negative size.
        if (mSize < 0 && !FuzzyGameUtil.getInstance().matchesFuzzyGame(app.getPkname())) {
            continue;
        }
        app.setMemorySize(mSize);
        appList.add(app);
      }
    }
  }
  
  public String getAppLabel(String packageName, Context ctx) {
      PackageManager pm = ctx.getPackageManager();
      String appName = "";
      try {
          PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
          // Non-breaking spaces are stripped before the label is used in contains checks. An
          // unknown package yields "".
          appName = packageInfo.applicationInfo.loadLabel(pm).toString().replace("\u00A0", "") ;
          Logger.debug("GameBoxHelper", " name = " + appName);
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
      return appName;
  }
  
  /**
   * 保存游戏app的游戏盒信息到数据库
   * */
  public void saveToDatabase(ArrayList<AppInfo2> appList) {
      GameBoxDbHelper.saveBeans(appList, 1);
  }
  
  /**
   * 游戏盒监控APP安装与卸载，更新相应的数据
   * */
  public void onPackageChanged(String action, String intentPath) {
    // intentPath is used directly as the package name for both delete and insert.
    if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        GameBoxDbHelper.deleteBeanByPkname(intentPath);
    } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
        // 判断新安装的应用是否为游戏
        int mSize = MemorySizeProvider.getInstance().getMemorySize(intentPath);
        if (mSize >= 0 || FuzzyGameUtil.getInstance().matchesFuzzyGame(intentPath)) {  
          GameBoxBean bean = new GameBoxBean(); 
          bean.setPkname(intentPath);
          bean.setMemorySize(mSize);
          bean.setType(1);
          // Called even with a negative size. Only a larger value replaces the stored maximum.
          GameBoxHelper.getInstance().updateMaxMemory(mSize);

        GameBoxDbHelper.insertOrUpdateBean(bean);
        }    
    }
  }


  public void updateMaxMemory(int mSize) {
    // Example: stored 512 and mSize 768 stores 768. mSize 256 leaves 512.
    if (mSize > AppSettings.getInt("max_memory")) {
      AppSettings.put("max_memory", Integer.valueOf(mSize));
    }
  }
  
  /*
   * 字符串hash，算法同String.hashCode
   */
  private int hashString(String key) {
    int hash = 0;
    if (key != null) {
      for (int i = 0; i < key.length(); i++) {
        // Gives the same value as String.hashCode for non-null keys, with int overflow wrapping. A
        // null key gives 0.
        hash = 31 * hash + key.charAt(i);
      }
    }
    return hash;
  }
  
  public int hashKey(String pkname, int versionCode) {
    // Example: ("com.a", 5) hashes the string "com.a*5". A null package name gives 0 whatever the
    // version.
    return pkname == null ? 0 : hashString(pkname + "*" + versionCode);
  }
}
