/*
 * Keeps every game box row in an in-memory list, answers reads from that list, and applies each
 * change to it before queuing the same change with DbEngine for asynchronous persistence. The
 * singleton fills the list once through GameBoxAdapter when it is built. handleSQL dispatches on
 * cmdType to one execute method, and those methods match entries by package name using
 * containsPkName, updateGameBoxBean or DbEngine list helpers. The shared copySqlData field carries
 * the payload from the execute step to the queued update. Static onCreate and onUpgrade create the
 * game_box_table schema and add the app_name column where it is absent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DbEngine;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.GameBoxAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.GameBoxBeanConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IGameBoxBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameBoxModel extends IDatabaseModel {
    private static final String TAG = "GameBoxModel";

    private static GameBoxModel mGameBoxModel = null;

    /**
     * Holds the payload that handleSQL hands to the asynchronous update. It starts as the caller's
     * argument and the execute methods may replace it with cloned or converted beans, so it is
     * read only after the execute step, inside the same synchronized call.
     */
    Object copySqlData = null;

    private DbAdapter dbAdapter = null;

    /**
     * Cache of all game box entries. It is never null once loadDbData has run, and every query and
     * change in handleSQL works on this list.
     */
    private ArrayList<IGameBoxBean> gameBoxBeans = null;

    private GameBoxModel() {
        dbAdapter = new GameBoxAdapter();
        mModelType = IDBModel.ModelType.Model_GameBox;
        // The constructor loads the cache through the adapter, so the first getInstance call pays
        // for that load on the calling thread.
        loadDbData();
    }

    public synchronized static GameBoxModel getInstance() {
        if (mGameBoxModel == null) {
            mGameBoxModel = new GameBoxModel();
        }
        return mGameBoxModel;
    }

    @Override
    protected boolean loadDbData() {
        // Runs the adapter with kind 0 and cmdType 5, then takes whatever list it produced. A null
        // result leaves an empty cache, so later code needs no null check.
        dbAdapter.handleSQL(0, null,
                (short) 5);
        gameBoxBeans = (ArrayList<IGameBoxBean>) dbAdapter.getHandledData();

        if (gameBoxBeans == null) {
            gameBoxBeans = new ArrayList<IGameBoxBean>();
        }

        return true;
    }

    @Override
    protected void saveDbData() {
        // NOOP
    }

    @Override
    public synchronized Object handleSQL(int kind, Object SQlData, short cmdType) {

        Object lReturn = null;
        // This is set before dispatch, so a branch that does not replace it forwards the raw
        // argument unchanged.
        copySqlData = SQlData;

        if (cmdType == 5) {
            lReturn = executeQuery(kind, SQlData);
        } else if (cmdType == 2) {
            lReturn = executeDelete(kind, SQlData);
        } else if (cmdType == 3) {
            lReturn = executeUpdata(kind, SQlData);
        } else if (cmdType == 1) {
            lReturn = executeInsert(kind, SQlData);
        } else if (cmdType == 6) {
            lReturn = executeOther(kind, SQlData);
        }

        // every non-query command is also persisted asynchronously
        if (cmdType != 5) {
            DbEngine.getInstance().requestUpdate(
                    new DbEngine.AsynUpdate(kind, copySqlData, cmdType, dbAdapter));
        }

        return lReturn;
    }

    private Object executeOther(int kind, Object SQlData) {
        switch (kind) {
        // Upsert keyed by package name: a matching entry has its app name, memory size and type
        // overwritten in place, and otherwise a clone is appended. Input with an empty package
        // name changes nothing in memory but is still cloned into copySqlData and queued.
        case GameBoxAdapter.INSERT_OR_UPDATE_BY_PKNAME: {
            if (SQlData != null) {
                IGameBoxBean gameBoxBean = new GameBoxBeanConvert(SQlData);
                if (!TextUtils.isEmpty(gameBoxBean.getPkname())) {
                    int position = containsPkName(gameBoxBean.getPkname());
                    if (position > -1) {
                        updateGameBoxBean(gameBoxBean, position);
                    } else {
                        // 不包含，将gameBoxBean加入到gameBoxBeans中
                        gameBoxBeans.add(gameBoxBean.clone());
                    }
                }
                copySqlData = gameBoxBean.clone();
            }
            break;
        }
        }

        return null;
    }

    private Object executeDelete(int kind, Object SQlData) {

        switch (kind) {
        // Removes cached entries whose PKname field meets comparison type 1 against the string,
        // through DbEngine.deleteList. Input that is not a String, or is empty, leaves the cache
        // alone, while handleSQL still queues the original argument.
        case GameBoxAdapter.DELETE_GAMEBOX_BEAN_BY_PKNAME: {
            if (SQlData instanceof String) {
                String PKname = (String) SQlData;
                if (!TextUtils.isEmpty(PKname)) {
                    DbEngine.WhereArg whereArg = new DbEngine.WhereArg();
                    whereArg.fieldName = "PKname";
                    whereArg.compareType = 1;
                    whereArg.value = PKname;

                    DbEngine.deleteList(gameBoxBeans, whereArg);
                }
            }
            break;
        }
        // Each non-null element is converted and its package name drives a delete on the cache.
        // The converted clones, not the caller's objects, become the queued payload. An empty or
        // non-list argument leaves copySqlData as the raw argument.
        case GameBoxAdapter.DELETE_GAMEBOX_BEANS: {
            if (SQlData instanceof ArrayList<?>) {
                ArrayList<Object> tmpList = (ArrayList<Object>) SQlData;
                if (tmpList != null && tmpList.size() > 0) {
                    ArrayList<IGameBoxBean> gameBoxBeans2 = new ArrayList<IGameBoxBean>();
                    IGameBoxBean gameBoxBean = null;

                    for (Object o : tmpList) {
                        if (o != null) {
                            gameBoxBean = new GameBoxBeanConvert(o);
                            DbEngine.WhereArg whereArg = new DbEngine.WhereArg();
                            whereArg.fieldName = "PKname";
                            whereArg.compareType = 1;
                            whereArg.value = gameBoxBean.getPkname();

                            DbEngine.deleteList(gameBoxBeans, whereArg);
                            gameBoxBeans2.add(gameBoxBean.clone());
                        }
                    }

                    copySqlData = gameBoxBeans2;
                }
            }

            break;
        }
        }

        return null;
    }

    private Object executeUpdata(int kind, Object SQlData) {

        switch (kind) {
        // Takes a package name rather than a bean and sets the Type field of the selected entries
        // to 3 through DbEngine.updateList. The string itself is what gets queued.
        case GameBoxAdapter.UPDATA_GAMEBOX_BEAN_BY_PKNAME: {
            if (SQlData instanceof String) {
                String PKname = (String) SQlData;
                if (!TextUtils.isEmpty(PKname)) {
                    DbEngine.WhereArg whereArg = new DbEngine.WhereArg();
                    whereArg.fieldName = "PKname";
                    whereArg.compareType = 1;
                    whereArg.value = PKname;

                    HashMap<String, Object> upateValues = new HashMap<String, Object>();
                    upateValues.put("Type",
                            3);
                    DbEngine.updateList(gameBoxBeans, upateValues, whereArg);
                }
            }
            break;
        }
        }

        return null;
    }

    // 判断gameBoxBeans中是否包含pkName，包含的话返回下标，否则返回-1
    private int containsPkName(String pkName) {
        // pkName must be non-null because equals is called on it, and both callers check
        // TextUtils.isEmpty first. Null items are skipped and the first match wins: with entries
        // [a, null, b], a search for b returns 2.
        int position = -1;
        for (int i = 0; i < gameBoxBeans.size(); i++) {
            IGameBoxBean item = gameBoxBeans.get(i);
            if (item != null && pkName.equals(item.getPkname())) {
                position = i;
                break;
            }
        }
        return position;
    }

    private Object executeInsert(int kind, Object SQlData) {

        switch (kind) {
        // Known package names are updated in place at once, while new ones are collected in
        // godList and appended only after the loop. containsPkName searches only the cache, so two
        // new items with the same package name in one input list are both appended. Items with an
        // empty package name never touch the cache.
        case GameBoxAdapter.INSERT_ALL_LIST: {
            if (SQlData instanceof ArrayList<?>) {
                ArrayList<Object> tmpList = (ArrayList<Object>) SQlData;
                if (tmpList != null && tmpList.size() > 0) {
                    ArrayList<IGameBoxBean> gameBoxBeans2 = new ArrayList<IGameBoxBean>();
                    ArrayList<IGameBoxBean> godList = new ArrayList<IGameBoxBean>();
                    for (Object o : tmpList) {
                        if (o != null) {
                            IGameBoxBean gameBoxBean = new GameBoxBeanConvert(o);
                            if (!TextUtils.isEmpty(gameBoxBean.getPkname())) {
                                int position = containsPkName(gameBoxBean
                                        .getPkname());
                                if (position > -1) {
                                    // 包含，更新下标为position的数据
                                    updateGameBoxBean(gameBoxBean, position);
                                } else {
                                    // 不包含，将gameBoxBean加入到gameBoxBeans中
                                    godList.add(gameBoxBean.clone());
                                }
                            }
                            // gameBoxBeans2 collects every converted non-null item, including
                            // those with an empty name, and a deep copy of it is what handleSQL
                            // queues.
                            gameBoxBeans2.add(gameBoxBean);
                        }
                    }
                    if (godList != null && godList.size() > 0) {
                        gameBoxBeans.addAll(godList);
                    }
                    copySqlData = DbEngine
                            .deepCopy(gameBoxBeans2);
                }
            }

            break;
        }
        }

        return null;
    }

    /**
     * Mutates the cached bean in place and copies only app name, memory size and type. The package
     * name is left unchanged because it is the match key.
     */
    private void updateGameBoxBean(IGameBoxBean updateBean, int position) {

        IGameBoxBean gameBoxBean = gameBoxBeans.get(position);

        if (gameBoxBean != null && updateBean != null) {
            gameBoxBean.setAppName(updateBean.getAppName());
            gameBoxBean.setMemorySize(updateBean.getMemorySize());
            gameBoxBean.setType(updateBean.getType());
        }
    }

    private Object executeQuery(int kind, Object SQlData) {

        switch (kind) {
        // An empty WhereArg list and a null third argument pass the whole cache to
        // DbEngine.queryList.
        case GameBoxAdapter.QUERY_ALL_GAMEBOX_BEANS: {
            return DbEngine.queryList(gameBoxBeans,
                    new ArrayList<DbEngine.WhereArg>(), null);
        }
        case GameBoxAdapter.QUERY_GAMEBOX_BEAN_BY_NAME: {
            // The cast throws ClassCastException for input that is not a String. A null name or no
            // match returns null, and several matches return only the first.
            String pkName = (String) SQlData;
            if (pkName != null) {
                DbEngine.WhereArg whereArg = new DbEngine.WhereArg();
                whereArg.fieldName = "PKname";
                whereArg.compareType = 1;
                whereArg.value = pkName;

                ArrayList<IGameBoxBean> result = DbEngine.queryList(
                        gameBoxBeans, whereArg, null);

                if (result != null && !result.isEmpty()) {
                    return result.get(0);
                }
            }
            break;
        }
        }

        return null;
    }

    static String addAppNameColumn = "ALTER TABLE game_box_table ADD COLUMN app_name VARCHAR;";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS game_box_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name VARCHAR,type INTEGER,memory_size INTEGER,app_name VARCHAR)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Databases at version 27 or lower get the table created, and IF NOT EXISTS makes this
        // harmless when the table is already there. The column check below runs on every upgrade.
        if (oldVersion <= 27) {
            db.execSQL("CREATE TABLE IF NOT EXISTS game_box_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name VARCHAR,type INTEGER,memory_size INTEGER,app_name VARCHAR)");
        }
        addGameBoxColumns(db);
    }

    private static void addGameBoxColumns(SQLiteDatabase db) {
        // The map starts with app_name set to false and is handed to IDatabaseModel.isColumnExist.
        // The ALTER runs only if the entry is still false afterwards, and the key must stay in the
        // map or booleanValue throws.
        Map<String, Boolean> gameBoxAddColumnMap = getGameBoxAddColumnMap();
        IDatabaseModel.isColumnExist(db, "game_box_table",
                gameBoxAddColumnMap);

        if (!gameBoxAddColumnMap
                .get("app_name").booleanValue()) {
            db.execSQL(addAppNameColumn);
        }
    }

    private static Map<String, Boolean> getGameBoxAddColumnMap() {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("app_name", false);

        return map;
    }
}
