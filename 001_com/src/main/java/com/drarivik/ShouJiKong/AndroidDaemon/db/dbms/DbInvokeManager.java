/*
 * Routes database requests from the daemon to a database component loaded at run time through a
 * class loader, and turns the objects it returns into the daemon's own bean types. A lazily
 * created singleton builds a JarClassLoader, and reload() instantiates the component class by name
 * and wraps it in a DBInvokeAdapter stored in dbInvoke. runSql first hands the call to a table
 * proxy when DaemonApplication.isUIProcess() is true and one exists. Otherwise it maps the SQLType
 * to a short operator code, calls handleSQL, and picks a converter by matching both the table name
 * and the sql key string. Each converter reads a foreign object through an adapter class and
 * copies its fields into a new bean, looping for lists, maps and sparse arrays; unmatched results
 * are returned as the component produced them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms;

import android.util.SparseArray;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.smsfun.SmsFunUse;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.DbProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.TableProxyFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.MapAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.JarClassLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppActionAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppStatAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.DownloadInfoAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.PushRecordBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.ScreenUnlockDataConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.SmsFunUseDataItemAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db.DBInvokeAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db.IDBInvoke;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All methods except reload only read dbInvoke, and reload replaces it. While no component is
 * loaded, runSql returns null and getDbVersion returns -1, so callers must tolerate both.
 */
public final class DbInvokeManager implements ICallbackVersion
{
    /**
     * Set once by the first getInstance call, under the class lock, and never reset afterwards.
     */
    private static DbInvokeManager instance = null;

    /**
     * jarClassLoader must be assigned before reload() runs, because reload asks it for the current
     * DexClassLoader. If the order were swapped, the NullPointerException would be caught inside
     * reload and logged, and the instance would start with no component.
     */
    private DbInvokeManager()
    {
        jarClassLoader = new JarClassLoader(DaemonApplication.mContext,"dbcompt");
        reload();
    }

    /**
     * Every call takes the class monitor, so the null check and creation cannot interleave between
     * threads. The first call also runs reload(), so it pays for loading the component class.
     */
    public static DbInvokeManager getInstance()
    {
        synchronized (DbInvokeManager.class) {
            if (instance == null) {
                instance = new DbInvokeManager();
            }
            return instance;
        }
    }
    /**
     * Null until reload succeeds, and null again after a reload that fails partway, because the
     * old component is destroyed before the new one is built.
     */
    private IDBInvoke dbInvoke;
    /**
     * Field initializers run before the constructor body wherever the field is declared, so this
     * null is written first and then overwritten by the constructor's assignment, not the other
     * way round.
     */
    private JarClassLoader jarClassLoader = null;


    /**
     * Returns the component's raw result, a converted bean collection for recognised table and key
     * pairs, a proxy's result in the UI process, or null when no component is loaded or the type
     * has no operator code. For these tables sql is a key string, such as
     * "AppDbAdapter.QUERY_ALL_UPGRADE_APP", rather than SQL text.
     */
    public Object runSql(String sql, Object object,final SQLType type, final String tableName)
    {
        // This check comes before the proxy branch, so even UI-process calls that a proxy could
        // serve return null while no component is loaded.
        if (dbInvoke == null) {
            return null;
        }
        
        // When a proxy is registered for the table, its result is returned as is, with no
        // conversion, and the component is not called. When TableProxyFactory gives null, the call
        // falls through to the direct path below.
        if(DaemonApplication.isUIProcess()){
            DbProxy tableProxy = TableProxyFactory.getTableProxy(tableName);
            if(tableProxy != null){
               return tableProxy.execute(sql, object, type); 
            }
        }
        
        
        // operator codes understood by the loaded db component
        int operator = -1;
        // Worked example: SQLType.QUERY gives 5 and SQLType.INSERT gives 1. A null type matches no
        // branch and keeps -1.
        if (type == SQLType.INSERT) {
            operator = 1;
        } else if (type == SQLType.DELETE) {
            operator = 2;
        } else if (type == SQLType.UPDATA) {
            operator = 3;
        } else if (type == SQLType.DROP) {
            operator = 4;
        } else if (type == SQLType.QUERY) {
            operator = 5;
        } else if (type == SQLType.OTHER) {
            operator = 6;
        }
        // Any type outside the six branches, including null, leaves operator at -1 and returns
        // null without calling the component.
        if(!(operator>=1&&operator<=6)){
            return null;
        }
        // The operator is narrowed to short because handleSQL takes a short code. The values 1 to
        // 6 fit without loss.
        Object result = dbInvoke.handleSQL(sql, object,(short) operator, tableName);
        //转换数据库版本的数据元数据
        
        if("TABLE_NAME_MARKETAPPLIST".equals(tableName)){
            // List results become ArrayList<AppBean2>. Null elements are dropped, so the returned
            // list can be shorter than the component's list.
            if("AppDbAdapter.QUERY_ALL_UPGRADE_APP".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertUpgradeInfoList(objs);
                    }
                }
            }else if("AppDbAdapter.QUERY_APP_BY_PACKAGENAME".equals(sql)){
                // Single-row lookups are converted whenever non-null. This assumes the object is
                // one AppUpgradeBeanAdapter can read, not a list.
                if(result!=null){
                    return convertUpgradeInfo(result);
                }
            }
        }else if("TABLE_NAME_MARKETDOWNLOADINGAPPLIST".equals(tableName)){
            if("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertDownloadInfoList(objs);
                    }
                }
            }else if("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID".equals(sql)){
                if(result!=null){
                    return convertDownloadInfo(result);
                }
            }else if("DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME".equals(sql)){
              if(result!=null){
                  return convertDownloadInfo(result);
              }
            }else if("DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME".equals(sql)){
                if(result!=null){
                    return convertDownloadInfo(result);
                }
            }else if("DownloadingAppDbAdapter.QUERY_DOWNLOAD_STOP_APP".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertDownloadInfoList(objs);
                    }
                }
            }else if("DownloadingAppDbAdapter.QUERY_DOWNLOAD_SUCCESS_APP".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertDownloadInfoList(objs);
                    }
                }
            }
        }else if("TABLE_NAME_MARKETREPORTSAPPLIST".equals(tableName)){
            // Report rows reuse the AppBean2 converter, so they carry the same fields as upgrade
            // entries.
            if("AppReportAdapter.QUERY_REPORT_APP_BY_ID".equals(sql)){
                if(result!=null){
                    return convertUpgradeInfo(result);
                }
            }else if("AppReportAdapter.QUERY_REPORT_APP_BY_IDS".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertUpgradeInfoList(objs);
                    }
                }
            }else if("AppReportAdapter.QUERY_ALL_REPORT_APPS".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertUpgradeInfoList(objs);
                    }
                }
            }
        }else if("TABLE_NAME_MARKETMD5APPLIST".equals(tableName)){
            if("AppMD5Adapter.QUERY_APP_MD5_BY_PKNAME".equals(sql)){
                if(result!=null){
                    return convertUpgradeInfo(result);
                }
            }else if("AppMD5Adapter.QUERY_ALL_APP_MD5".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertUpgradeInfoList(objs);
                    }
                }
            }
        }else if("TABLE_NAME_APPRUN".equals(tableName)){
            // Unlike the other branches, these two assign to result instead of returning, and both
            // checks run in turn. A non-empty HashMap becomes HashMap<String,AppStat>, which is
            // not an ArrayList, so the second check skips it. A list skips the first check and is
            // converted by the second; either value reaches the final return.
            if("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES".equals(sql)){
                if (result instanceof HashMap<?,?>) {
                    HashMap<String,Object> objs = (HashMap<String,Object>) result;
                    if (objs != null && objs.size() > 0) {
                        result = convertAppStatMap(objs);
                    }
                }
                
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        result = convertAppStatList(objs);
                    }
                    
                }
                
            }else if("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_TOTAL_TIME".equals(sql)){
                if (result instanceof HashMap<?,?>) {
                    HashMap<String,Object> objs = (HashMap<String,Object>) result;
                    if (objs != null && objs.size() > 0) {
                        result = convertAppStatMap(objs);
                    }
                }
                
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        result = convertAppStatList(objs);
                    }
                    
                }
            }else if("AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertAppStatList(objs);
                    }
                    
                }
            }else if("AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM".equals(sql)){
                // The result is cast as a map from Long keys to maps of raw stats. Each inner map
                // is wrapped in a MapAppStat by convertAppRunMap.
                if (result instanceof HashMap<?,?>) {
                    HashMap<Long,HashMap<String,Object>> objs = (HashMap<Long,HashMap<String,Object>>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertAppRunMap(objs);
                    }
                }  
            }
        }else if("TABLE_NAME_PUSHRECORDLIST".equals(tableName)){
            if("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertPushRecordList(objs);
                    }
                }
            }else if("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertPushRecordList(objs);
                    }
                }
            }else if("PushRecordAdapter.QUERY_RECORD_INFO_BY_VISIBLE".equals(sql)){
                if (result instanceof ArrayList<?>) {
                    ArrayList<Object> objs = (ArrayList<Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertPushRecordList(objs);
                    }
                }
            }
        }else if("TABLE_NAME_SMSFUNUSE".equals(tableName)){
            // The full-data result is a SparseArray of SparseArrays. It is converted level by
            // level into SmsFunUse items, keeping both sets of int keys.
            if("SmsFunUseStatAdapter.ACTION_GET_ALLDATA".equals(sql)){
                if (result instanceof SparseArray<?>) {
                    SparseArray<SparseArray<Object>> array2 = (SparseArray<SparseArray<Object>>) result;
                    if (array2 != null && array2.size() > 0) {
                        return convertSmsFunUseMap(array2);
                    }
                }
            }else if("SmsFunUseStatAdapter.ACTION_ADD_ONEITEM".equals(sql)){
                if (result!= null) {
                    return convertSmsFunUseItem(result);
                }
            }
        }else if("TABLE_NAME_APP_ACTION".equals(tableName)){
            if("AppActionAdapter.QUERY_APPACTION_ORDER_BY_ACTIVETIME".equals(sql)){
                if (result instanceof HashMap<?,?>) {
                    HashMap<String, ArrayList<Object>> objs = (HashMap<String, ArrayList<Object>>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertAppActionMap(objs);
                    }
                    
                }
            }
        }else if("TABLE_NAME_SCREEN_UNLOCK_DATA".equals(tableName)){
            if("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_BY_PARAM".equals(sql)){
                if (result instanceof HashMap<?,?>) {
                    HashMap<Long,Object> objs = (HashMap<Long, Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertScreenUnlockMap(objs);
                    }
                }
            }else if("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_DETAIL_BY_PARAM".equals(sql)){
                if (result instanceof HashMap<?,?>) {
                    HashMap<Long,Object> objs = (HashMap<Long, Object>) result;
                    if (objs != null && objs.size() > 0) {
                        return convertScreenUnlockMap(objs);
                    }
                }
            }
        }
        
        // Reached for unmatched table or key pairs, for non-query operators, and for results that
        // failed a type or size check. These are returned exactly as handleSQL produced them.
        return result;
        
    }
    
    
    //Appaction convert
    private HashMap<String, ArrayList<AppAction>> convertAppActionMap(
            HashMap<String, ArrayList<Object>> objs) {
        if(objs==null||objs.size()<=0){
            return null;
        }
        HashMap<String, ArrayList<AppAction>> map = new HashMap<String, ArrayList<AppAction>>();
        for(Map.Entry<String, ArrayList<Object>> entry : objs.entrySet()){
            ArrayList<Object> os = entry.getValue();
            if (os != null && os.size() > 0) {
                ArrayList<AppAction> arrayList = new ArrayList<AppAction>();
                for (Object t : os) {
                    if (t != null) {
                        arrayList.add(convertAppAction(t));
                    }
                }
                map.put(entry.getKey(), arrayList);
            }
        }
        return map;
    }


    //AppStat convert
    private HashMap<String, AppStat> convertAppStatMap(
            HashMap<String, Object> objs) {
        if(objs==null||objs.size()<=0){
            return null;
        }
        HashMap<String, AppStat> map = new HashMap<String, AppStat>();
        for(Map.Entry<String, Object> entry : objs.entrySet()){
            Object os = entry.getValue();
            if (os != null) {
                AppStat appStat = convertAppStat(os);
                map.put(entry.getKey(), appStat);
            }
        }
        return map;
    }
    
    
    /**
     * Inner arrays that are null or empty are skipped. Null inner elements are still put, because
     * convertSmsFunUseItem returns null for null input. Worked example: {1:{7:null}} becomes
     * {1:{7:null}}, while {2:{}} is dropped.
     */
    private SparseArray<SparseArray<SmsFunUse>> convertSmsFunUseMap(SparseArray<SparseArray<Object>> array2){
        if(array2 == null ||array2.size() <=0){
            return null;
        }
        
        SparseArray<SparseArray<SmsFunUse>> map = new SparseArray<SparseArray<SmsFunUse>>();
        for(int i =0; i<array2.size(); i++){
            SparseArray<Object> sparseArray = array2.valueAt(i);
            if(sparseArray!=null && sparseArray.size()>0){
                SparseArray<SmsFunUse> useItems = new SparseArray<SmsFunUse>();
                for( int j=0; j<sparseArray.size();j++){
                    SmsFunUse v = convertSmsFunUseItem(sparseArray.valueAt(j));
                    useItems.put(sparseArray.keyAt(j), v);
                }
                map.put(array2.keyAt(i), useItems);
            }
            
        }
        return map;
        
    }
    
    //PushRecord convert
    private ArrayList<PushRecord> convertPushRecordList(ArrayList<Object> objs) {
        if(objs==null||objs.size()<=0){
            return null;
        }
        ArrayList<PushRecord> arrayList = new ArrayList<PushRecord>();
        for (Object t : objs) {
            if (t != null) {
                arrayList.add(convertPushRecord(t));
            }
        }
        return arrayList;
    }
    
    //appStat convert
    private ArrayList<AppStat> convertAppStatList(ArrayList<Object> objs) {
        if(objs==null||objs.size()<=0){
            return null;
        }
        ArrayList<AppStat> arrayList = new ArrayList<AppStat>();
        for (Object t : objs) {
            if (t != null) {
                arrayList.add(convertAppStat(t));
            }
        }
        return arrayList;
    }
    
    /**
     * Outer entries with null or empty maps are dropped, and inner null values are skipped. An
     * inner map whose values are all null still yields an entry holding an empty MapAppStat.
     */
    private HashMap<Long, MapAppStat> convertAppRunMap(HashMap<Long, HashMap<String, Object>> objs) {
        
        if(objs==null||objs.size()<=0){
            return null;
        }
        HashMap<Long, MapAppStat> map = new HashMap<Long, MapAppStat>();
        for(Map.Entry<Long, HashMap<String, Object>> entry : objs.entrySet()){
            HashMap<String, Object> os = entry.getValue();
            if (os != null && os.size() > 0) {
                HashMap<String, AppStat> hashMap = new HashMap<String, AppStat>();
                for(Map.Entry<String, Object> entry2 : os.entrySet()){
                    Object obj =  entry2.getValue();
                    if(obj!=null){
                        AppStat appStat = convertAppStat(obj);
                        hashMap.put(entry2.getKey(), appStat);
                    }
                }
                MapAppStat mapAppStat = new MapAppStat(hashMap);
                map.put(entry.getKey(), mapAppStat);
            }
        }
        return map;
    }

   

  //downLoadInfo convert
    private ArrayList<DownloadInfo> convertDownloadInfoList(ArrayList<Object> objs) {
        if(objs==null||objs.size()<=0){
            return null;
        }
        ArrayList<DownloadInfo> arrayList = new ArrayList<DownloadInfo>();
        for (Object t : objs) {
            if (t != null) {
                arrayList.add(convertDownloadInfo(t));
            }
        }
        return arrayList;
    }
    
    //UpgradeBean convert
    private ArrayList<AppBean2> convertUpgradeInfoList(ArrayList<Object> objs) {
        if(objs==null||objs.size()<=0){
            return null;
        }
        ArrayList<AppBean2> arrayList = new ArrayList<AppBean2>();
        for (Object t : objs) {
            if (t != null) {
                arrayList.add(convertUpgradeInfo(t));
            }
        }
        return arrayList;
    }
    
    /**
     * Each value is wrapped in a ScreenUnlockDataConvert and the result of its clone() is cast to
     * ScreenUnlockData. If clone() gave another type, the cast would throw ClassCastException.
     * Null values are left out of the map.
     */
    private HashMap<Long, ScreenUnlockData> convertScreenUnlockMap(HashMap<Long, Object> dataMap){
        if(dataMap == null || dataMap.size() <= 0){
            return null;
        }
        HashMap<Long, ScreenUnlockData> map = new HashMap<Long, ScreenUnlockData>();
        for(Map.Entry<Long, Object>  entry : dataMap.entrySet()){
            Object object = entry.getValue();
            if(object != null){
                ScreenUnlockDataConvert convert = new ScreenUnlockDataConvert(object);
                ScreenUnlockData data = (ScreenUnlockData) convert.clone();
                map.put(entry.getKey(), data);
            }
        }
        return map;
    }
    
    /**
     * Only the function type, use count and time are copied from the adapter.
     */
    private SmsFunUse convertSmsFunUseItem(Object object) {
        if (object == null) {
            return null;
        }
        SmsFunUseDataItemAdapter adapter = new SmsFunUseDataItemAdapter(object);
        SmsFunUse smsFunUseItem = new SmsFunUse();
        smsFunUseItem.setmFunType(adapter.getmFunType());
        smsFunUseItem.setmUseNum(adapter.getmUseNum());
        smsFunUseItem.setmTime(adapter.getmTime());
        return smsFunUseItem;
    }

    /**
     * Copies every field the adapter exposes into a new PushRecord, so the returned bean holds no
     * reference to the component's object.
     */
    private PushRecord convertPushRecord(Object object) {
        if (object == null) {
            return null;
        }
        PushRecordBeanAdapter adapter = new PushRecordBeanAdapter(object);
        PushRecord pushRecord = new PushRecord();
        pushRecord.setPushTime(adapter.getPushTime());
        pushRecord.setIsupdate(adapter.isIsupdate());
        pushRecord.setEndShowTime(adapter.getEndShowTime());
        pushRecord.setDisplayUsage(adapter.getDisplayUsage());
        pushRecord.setIsreadTime(adapter.getIsreadTime());
        pushRecord.setIconUrl(adapter.getIconUrl());
        pushRecord.setShowTime(adapter.getShowTime());
        pushRecord.setInsertType(adapter.getInsertType());
        pushRecord.setMinVersion(adapter.getMinVersion());
        pushRecord.setMaxVersion(adapter.getMaxVersion());
        pushRecord.setNotice(adapter.getNotice());
        pushRecord.setId(adapter.getId());
        pushRecord.setNumber(adapter.getNumber());
        pushRecord.setTitle(adapter.getTitle());
        pushRecord.setMessage(adapter.getMessage());
        pushRecord.setType(adapter.getType());
        pushRecord.setTimestamp(adapter.getTimestamp());
        pushRecord.setVisible(adapter.getVisible());
        return pushRecord;
    }
    
    /**
     * Copies package, name, version code, action, active time and date, and the SJK action flag
     * into a new AppAction.
     */
    private AppAction convertAppAction(Object object) {
        if (object == null) {
            return null;
        }
        AppActionAdapter adapter = new AppActionAdapter(object);
        AppAction appAction = new AppAction();
        appAction.setPackageName(adapter.getPackageName());
        appAction.setName(adapter.getName());
        appAction.setVersionCode(adapter.getVersionCode());
        appAction.setAction(adapter.getAction());
        appAction.setActiveTime(adapter.getActiveTime());
        appAction.setActiveDate(adapter.getActiveDate());
        appAction.setSjkAction(adapter.isSjkAction());
        return appAction;
    }
    
    /**
     * Copies run counts, times, dates, version and the star-app and system-app flags into a new
     * AppStat.
     */
    private AppStat convertAppStat(Object object) {
        if (object == null) {
            return null;
        }
        AppStatAdapter adapter = new AppStatAdapter(object);
        AppStat appStat = new AppStat();
        appStat.setPackageName(adapter.getPackageName());
        appStat.setRunTimes(adapter.getRunTimes());
        appStat.setTotalTime(adapter.getTotalTime());
        appStat.setRunDate(adapter.getRunDate());
        appStat.setName(adapter.getName());
        
        appStat.setBeginTime(adapter.getBeginTime());
        appStat.setRunOneTime(adapter.getRunOneTime());
        appStat.setVerCode(adapter.getVerCode());
        appStat.setFirstTime(adapter.getFirstTime());
        appStat.setDate(adapter.getDate());
        appStat.setIsStarApp(adapter.isStarApp());
        appStat.setIsSystemApp(adapter.isSystemApp());
        return appStat;
    }
    
    //downLoadInfo convert
    private DownloadInfo convertDownloadInfo(Object object) {
        if (object == null) {
            return null;
        }
        DownloadInfoAdapter newInfoAdapter = new DownloadInfoAdapter(object);

        DownloadInfo newInfo = new DownloadInfo();
        newInfo.setVersionCode(newInfoAdapter.getVersionCode());
        newInfo.setVersionName(newInfoAdapter.getVersionName());
        newInfo.setSignatureSha1(newInfoAdapter.getSignatureSha1());
        newInfo.setSignatureType(newInfoAdapter.getSignatureType());

        newInfo.setMarketName(newInfoAdapter.getMarketName());
        newInfo.setReqHeadLen(newInfoAdapter.getReqHeadLen());
        newInfo.setPkname(newInfoAdapter.getPkname());
        newInfo.setLogoUrl(newInfoAdapter.getLogoUrl());
        newInfo.setIsupgrade(newInfoAdapter.getIsupgrade());

        newInfo.setFileSize(newInfoAdapter.getFileSize());
        newInfo.setAllSize(newInfoAdapter.getAllSize());
        newInfo.setProgress(newInfoAdapter.getProgress());
        newInfo.setDownlaodurl(newInfoAdapter.getDownlaodurl());
        newInfo.setStartPos(newInfoAdapter.getStartPos());
        newInfo.setAppid(newInfoAdapter.getAppid());
        newInfo.setAppname(newInfoAdapter.getAppname());
        newInfo.setDownloadstate(newInfoAdapter.getDownloadstate());

        newInfo.setDownloadSuccessTime(newInfoAdapter.getDownloadSuccessTime());
        newInfo.setmMarketAppId(newInfoAdapter.getmMarketAppId());
        newInfo.setIsUseBackupApkPath(newInfoAdapter.getIsUseBackupApkPath());
        newInfo.setIsSend(newInfoAdapter.getIsSend());
        return newInfo;

    }

    //UpgradeBean convert
    
    private AppBean2 convertUpgradeInfo(Object object) {
        if (object == null) {
            return null;
        }
        AppUpgradeBeanAdapter newInfoAdapter = new AppUpgradeBeanAdapter(object);

        AppBean2 newInfo = new AppBean2();
        newInfo.setVersioncode(newInfoAdapter.getVersioncode());
        newInfo.setNewversioncode(newInfoAdapter.getNewversioncode());
        newInfo.setPkname(newInfoAdapter.getPkname());
        newInfo.setNewversion(newInfoAdapter.getNewversion());
        newInfo.setVersion(newInfoAdapter.getVersion());
        newInfo.setName(newInfoAdapter.getName());

        newInfo.setSoureApkUrl(newInfoAdapter.getSoureApkUrl());

        newInfo.setPatchLoadUrl(newInfoAdapter.getPatchLoadUrl());
        newInfo.setIsSysApp(newInfoAdapter.getIsSysApp());
        newInfo.setSignatureSha1(newInfoAdapter.getSignatureSha1());
        newInfo.setMD5(newInfoAdapter.getMD5());
        newInfo.setOldSize(newInfoAdapter.getOldSize());

        newInfo.setNeedlist_app_checked(newInfoAdapter.isNeedlist_app_checked());
        newInfo.setSearchResult(newInfoAdapter.getSearchResult());
        newInfo.setTab1(newInfoAdapter.getTab1());
        newInfo.setPath(newInfoAdapter.getPath());
        newInfo.setmAppMark(newInfoAdapter.getmAppMark());
        newInfo.setmAppMarkName(newInfoAdapter.getmAppMarkName());

        newInfo.setSubCatalogName(newInfoAdapter.getSubCatalogName());
        newInfo.setmAppKindId(newInfoAdapter.getmAppKindId());
        newInfo.setDownloadTime(newInfoAdapter.getDownloadTime());
        newInfo.setCatalog(newInfoAdapter.getCatalog());
        newInfo.setMarketname(newInfoAdapter.getMarketname());
        newInfo.setmMinsdkVersion(newInfoAdapter.getmMinsdkVersion());
        newInfo.setUnion(newInfoAdapter.getUnion());
        newInfo.setAction(newInfoAdapter.getAction());
        newInfo.setAppUsedRank(newInfoAdapter.getAppUsedRank());
        newInfo.setSignatureType(newInfoAdapter.getSignatureType());
        newInfo.setUpgradeListbean(newInfoAdapter.isUpgradeListbean());
        newInfo.setTempprogressdata(newInfoAdapter.getTempprogressdata());
        newInfo.setTotalNum(newInfoAdapter.getTotalNum());
        newInfo.setAdActionTypes(newInfoAdapter.getAdActionTypes());
        newInfo.setLogoBytes(newInfoAdapter.getLogoBytes());
        newInfo.setDownLoadType(newInfoAdapter.getDownLoadType());
        newInfo.setDownloadRankInt(newInfoAdapter.getDownloadRankInt());
        newInfo.setAdPopupTypes(newInfoAdapter.getAdPopupTypes());
        newInfo.setVirusKind(newInfoAdapter.getVirusKind());
        newInfo.setId(newInfoAdapter.getId());
        // The size comes from getSizeInt, not from a getter named getSize.
        newInfo.setSize(newInfoAdapter.getSizeInt());
        newInfo.setPatchSize(newInfoAdapter.getPatchSize());

        newInfo.setOfficialSigSha1(newInfoAdapter.getOfficialSigSha1());

        newInfo.setLastUpdateTime(newInfoAdapter.getLastUpdateTime());

        newInfo.setDownloadUrl(newInfoAdapter.getDownloadUrl());
        newInfo.setLogoUrl(newInfoAdapter.getLogoUrl());
        newInfo.setDownloadSuccessTime(newInfoAdapter.getDownloadSuccessTime());

        newInfo.setTagName(newInfoAdapter.getTagName());
        newInfo.setFirstLetter(newInfoAdapter.getFirstLetter());
        newInfo.setIsAtuoUninstalling(newInfoAdapter.isAtuoUninstalling());

        newInfo.setLogoThUrls(newInfoAdapter.getLogoThUrls());
        newInfo.setmMarketAppId(newInfoAdapter.getmMarketAppId());
        newInfo.setUpdateInfo(newInfoAdapter.getUpdateInfo());
        newInfo.setDescription(newInfoAdapter.getDescription());
        newInfo.setPosition(newInfoAdapter.getPosition());

        newInfo.setSource(newInfoAdapter.getSource());
        newInfo.setSubCatalog(newInfoAdapter.getSubCatalog());
        newInfo.setReportData(newInfoAdapter.getReportData());

        return newInfo;

    }

    /**
     * A fixed value for the ICallbackVersion contract. It is separate from getDbVersion, which
     * asks the loaded component.
     */
    @Override
    public int version()
    {
        return 1;
    }

    /**
     * Destroys the current component before loading the new one, so the two never coexist. If any
     * later step fails or returns early, dbInvoke stays null until the next successful reload.
     */
    public void reload()
    {
         try
         {
        	 if(dbInvoke != null) {
        		 dbInvoke.onDestroy();
        		 dbInvoke = null;
        	 }
             // With no class loader available, the method returns with no component loaded.
             DexClassLoader classLoader = jarClassLoader.getCurDexClassLoader(DaemonApplication.mContext);
             if (classLoader == null) {
                 return ;
             }
             // The class is found by its fully qualified name inside the loaded code. If it is
             // missing, loadClass throws ClassNotFoundException, which the catch below logs.
             Class<?> clzz = classLoader.loadClass("com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt");
             if (clzz == null) {
                 return;
             }
             // Needs an accessible no-argument constructor. Otherwise the reflective exception is
             // caught and dbInvoke stays null.
             Object object = clzz.newInstance();
             dbInvoke = new DBInvokeAdapter(DaemonApplication.mContext,object);
         } catch (Exception e)
         {
        	// Only the exception's string form is logged, under the tag "DbUtils". The method then
        	// returns normally.
        	Logger.e("DbUtils", ""+e);
         }
        return ;
    }
    /**
     * Returns the loaded component's own version, or -1 when none is loaded.
     */
    public int getDbVersion(){
        if(dbInvoke!=null){
            return dbInvoke.getVersion();
        }
        return -1;
    }
    
}
