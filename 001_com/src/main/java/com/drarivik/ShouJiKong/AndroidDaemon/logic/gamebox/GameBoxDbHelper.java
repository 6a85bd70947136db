/*
 * Static helpers that run named SQL statements through DbInvokeManager against the game box table.
 * saveBeans first drops apps already stored with a type other than 3. It then turns the rest into
 * GameBoxBean records with the given type and memory size and inserts them in one call.
 * queryAllBeans wraps the raw rows in GameBoxBeanAdapter and returns their clones.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.GameBoxBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.GameBoxBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IGameBoxBean;

import java.util.ArrayList;
import java.util.List;

public class GameBoxDbHelper {
  
  public static void saveBeans(List<AppInfo2> apps, int type) {
    GameBoxBean gameBoxBean = null;
    List<GameBoxBean> list = new ArrayList<GameBoxBean>();
    // 将要添加的重复游戏APP过滤掉
    removeExistingBeans(apps);
    for (AppInfo2 appInfo : apps) {
      gameBoxBean = new GameBoxBean();
      gameBoxBean.PKname = appInfo.getPkname();
      gameBoxBean.Type = type;
      gameBoxBean.MemorySize = appInfo.getMemorySize();
      list.add(gameBoxBean);
    }
    
    DbInvokeManager.getInstance().runSql("GameBoxAdapter.INSERT_ALL_LIST", list, SQLType.INSERT, "TABLE_NAME_GAMEBOX");
  }
  
  
  /**
   * 去除数据库中已经存在的游戏AppInfo2
   * 
   * @param newAppInfos
   *          需要进行过滤的list
   */
  public static void removeExistingBeans(List<AppInfo2> newAppInfos) {
    // Example: table rows "a" (type 1) and "b" (type 3), input [a, b, c]. The result is [b, c],
    // because rows of type 3 never count as existing.
    List<IGameBoxBean> result = queryAllBeans();
    List<AppInfo2> duplicatedApps = new ArrayList<AppInfo2>();
    // A null or empty table leaves the input untouched.
    if (result == null || result.size() <= 0) {
      return;
    }
    List<String> existingGames = new ArrayList<String>();
    for (int i = 0; i < result.size(); i++) {
      if (result.get(i).getType() != 3) {// 只筛选类型不为3的应用
        existingGames.add(result.get(i).getPkname());
      }
    }
    if (existingGames == null || existingGames.size() <= 0) {
      return;
    }
    
    for (int j = 0; j < newAppInfos.size(); j++) {
      AppInfo2 appInfo = newAppInfos.get(j);
      if (existingGames.contains(appInfo.getPkname())) {
        duplicatedApps.add(appInfo);
      }
    }
    if (duplicatedApps != null && duplicatedApps.size() > 0) {
      // Removal goes through AppInfo2.equals, so the matched objects are removed, along with any
      // other entries equal to them.
      newAppInfos.removeAll(duplicatedApps);
    }
  }
  
  /**
   * 返回游戏盒中所有的应用 列表
   * */
  public static List<IGameBoxBean> queryAllBeans() {
    List result = (List) DbInvokeManager.getInstance().runSql("GameBoxAdapter.QUERY_ALL_GAMEBOX_BEANS", null, SQLType.QUERY, "TABLE_NAME_GAMEBOX");
    // Returns null when the query returns nothing, and an empty list when the table has no rows.
    if (result == null) {
      return null;
    }

    List<IGameBoxBean> list = new ArrayList<IGameBoxBean>();
    IGameBoxBean app;
    Logger.debug("GameBoxDBHelper", "QueryBeans: " + result.size());
    for (Object gameBoxBean : result) {
      app = new GameBoxBeanAdapter(gameBoxBean);
      Logger.debug("GameBoxDBHelper", app.getPkname() + " MemorySize+" + app.getMemorySize());
      list.add(app.clone());
    }

    return list;
  }
  
  public static void deleteBeanByPkname(String pkName) {
    try {
      // Any exception is caught and only logged, so callers cannot tell whether the row was
      // removed.
      DbInvokeManager.getInstance().runSql("GameBoxAdapter.DELETE_GAMEBOX_BEAN_BY_PKNAME", pkName, SQLType.DELETE, "TABLE_NAME_GAMEBOX");
      Logger.debug("GameBoxActivity", " deleteBean PKname:" + pkName);
    } catch (Exception e) {
      Logger.debug("GameBoxActivity", "exception:" + e.toString());
    }
  }

  
  public static void insertOrUpdateBean(GameBoxBean bean) {
    DbInvokeManager.getInstance().runSql("GameBoxAdapter.INSERT_OR_UPDATE_BY_PKNAME", bean, SQLType.OTHER, "TABLE_NAME_GAMEBOX");
  }
  
}
