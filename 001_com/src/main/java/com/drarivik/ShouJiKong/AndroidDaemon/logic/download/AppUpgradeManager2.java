/*
 * Bridges the daemon and an upgrade component that is loaded at runtime from a dex file. The
 * private constructor builds a JarClassLoader and loads the component class through it. It wraps
 * the new instance in an adapter and registers itself for ten callback hooks: logging, database,
 * network state, UI, MD5 checks, alarms, net data and popups. Most public methods forward to that
 * component and return false, 0, -1, null or an empty list while none is loaded. Work comes back
 * through callbacks: onAppListResult passes server replies in, handleSQL maps the component's
 * numeric SQL codes onto DbInvokeManager, and two notify methods fan events out to listeners. The
 * static appCache, keyed by package name, mirrors the upgrade table and is also written by
 * UpgradeResultHandler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.JarClassLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.AppUpgradeInvokeAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAlarmUpdateReceiverCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IApkCheckMd5Callback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeInvoke;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeNetDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradePopCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.UpgradeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.stat.KInfocHelper;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint({"NewApi"})
public class AppUpgradeManager2
        implements NetworkChangeListener, ICallbackVersion, IDdDataCallback, ILogCallback, INetWorkStateCallback, IUiHandleCallback, IAlarmUpdateReceiverCallback, IApkCheckMd5Callback, IAppUpgradeCallback, IAppUpgradeNetDataCallback, IAppUpgradePopCallback, UpgradeCallback {
    // Volatile so the double-checked lock in getInstance never hands out a partly constructed
    // manager.
    private static volatile AppUpgradeManager2 instance;
    private static final String TAG = AppUpgradeManager2.class.getSimpleName();
    // Package name to AppInfo for apps in the upgrade table. It is rebuilt from the database by
    // loadCacheFromDb and notifyUpdateCurAppHashMap, read by syncAppFromCache, and written by
    // UpgradeResultHandler when a check finds an upgrade.
    public static ConcurrentHashMap<String, AppInfo> appCache = new ConcurrentHashMap();
    // Listeners use the download-package UpgradeCallback, not the logic.manager UpgradeCallback
    // this class implements. They receive notifyCollectResult and notifyThirdAppUpgrade.
    private ArrayList<com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback> listeners = new ArrayList();

    // Bound to "appupgrade"; it supplies the current DexClassLoader each time loadUpgradeComponent
    // runs, so a reload can pick up a newer component file.
    private JarClassLoader classLoader = null;

    // Package-private so LoadDataTask and LoadMd5Task can call it. It stays null until a load
    // succeeds, and a reload replaces it.
    IAppUpgradeInvoke upgradeInvoke = null;
    // Set when a reload was asked for while the component was busy; the end of onAppListResult
    // checks it and performs the deferred reload.
    private boolean reloadPending = false;

    // Loading happens inside the constructor, so the first getInstance call does class loading and
    // component init on the caller's thread.
    private AppUpgradeManager2() {
        this.classLoader = new JarClassLoader(DaemonApplication.mContext, "appupgrade");
        loadUpgradeComponent();
    }

    public static AppUpgradeManager2 getInstance() {
        if (instance == null) {
            synchronized (AppUpgradeManager2.class) {
                if (instance == null) {
                    instance = new AppUpgradeManager2();
                }
            }
        }
        return instance;
    }

    // Three outcomes. On the first successful load needChange triggers setInitUpgradeUpdateTime.
    // When a component exists but is idle, the old one is unInit'ed, a fresh one is built and
    // needRead queues loadData(0, false) to repopulate it. When a component exists and is running,
    // only reloadPending is set and nothing else changes. If there is no dex loader or the class
    // is absent, nothing happens.
    public void loadUpgradeComponent() {
        boolean needRead = false;
        boolean needChange = false;
        // Cleared first so that a deferred reload, once it actually runs, does not leave the flag
        // set.
        this.reloadPending = false;
        try {
            DexClassLoader cl = this.classLoader.getCurDexClassLoader(DaemonApplication.mContext);
            if (cl != null) {
                Class clazz = cl.loadClass("com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.AppUpgradeCompt");
                if (clazz != null) {
                    if (this.upgradeInvoke != null) {
                        // A running component is reloaded once its current request finishes
                        if (this.upgradeInvoke.getIsRunning()) {
                            this.reloadPending = true;
                            return;
                        }
                        needRead = true;
                        // The old component is shut down before its replacement is created, so two
                        // instances are never initialised together.
                        this.upgradeInvoke.unInit();
                    } else {
                        needChange = true;
                    }
                    // The adapter makes calls on the reflectively loaded class through the
                    // IAppUpgradeInvoke interface.
                    this.upgradeInvoke = new AppUpgradeInvokeAdapter(clazz, clazz.newInstance());
                    if (this.upgradeInvoke != null) {
                        this.upgradeInvoke.setContext(DaemonApplication.mContext);
                        this.upgradeInvoke.init();
                        this.upgradeInvoke.setLogIter(this);
                        this.upgradeInvoke.setDbDataIter(this);
                        this.upgradeInvoke.setNetWorkStateIter(this);
                        this.upgradeInvoke.setCallbackVersion(this);
                        this.upgradeInvoke.setUiHandleCallback(this);
                        this.upgradeInvoke.setApkCheckMd5CallbackIter(this);
                        this.upgradeInvoke.setAlarmUpdateReceiverIter(this);
                        this.upgradeInvoke.setAppUpgradeNetDataIter(this);
                        this.upgradeInvoke.setAppUpgradeCallback(this);
                        this.upgradeInvoke.setAppUpgradePopCallback(this);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        // Runs only after the very first load, never after a reload.
        if ((this.upgradeInvoke != null) && (needChange)) {
            this.upgradeInvoke.setInitUpgradeUpdateTime();
        }

        // After a reload the new component starts empty, so data is reloaded at index 0 without
        // triggering an upgrade call.
        if ((this.upgradeInvoke != null) && (needRead)) {
            loadData(0, false);
        }
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    @Override
    protected void finalize() {
        // Unregisters this network listener from ConnectionChangedReceiver when the manager is
        // garbage collected.
        ConnectionChangedReceiver.unregisterNetworkListener(this);
    }

    public void removeApp(String pkname) {
        if ((pkname != null) && (pkname.length() > 0)) {
            removeAppFromInvoke(pkname);
        }
    }

    // Recreates the list if it is null. Duplicates, judged by equals, are added only once.
    public void addListener(com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback callback) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        if (!this.listeners.contains(callback)) {
            this.listeners.add(callback);
        }
    }

    public void removeListener(com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback callback) {
        if (this.listeners != null) {
            this.listeners.remove(callback);
        }
    }

    public boolean isRunning() {
        return this.upgradeInvoke != null ? this.upgradeInvoke.getIsRunning() : false;
    }

    public boolean hasApp(String pkName) {
        if ((pkName != null) && (pkName.length() > 0) && (this.upgradeInvoke != null)) {
            return this.upgradeInvoke.isHasApp(pkName);
        }
        return false;
    }

    // The component's bean is copied field by field into a new AppInfo, so the caller never holds
    // the component's own object.
    public AppInfo getApp(String pkName) {
        if ((pkName != null) && (pkName.length() > 0) && (this.upgradeInvoke != null)) {
            IAppUpgradeBean reAppInfo = this.upgradeInvoke.getApp(pkName);

            return reAppInfo != null ? convertToBean(reAppInfo) : null;
        }
        return null;
    }

    public void putApp(String pkName, AppInfo appInfo) {
        if ((pkName != null) && (pkName.length() > 0) && (appInfo != null) && (this.upgradeInvoke != null)) {
            this.upgradeInvoke.putApp(pkName, appInfo);
        }
    }

    public void removeAppFromInvoke(String pkName) {
        if ((pkName != null) && (pkName.length() > 0) && (this.upgradeInvoke != null)) {
            this.upgradeInvoke.removeApp(pkName);
        }
    }

    public boolean isNotifyUpdateApp() {
        return this.upgradeInvoke != null ? this.upgradeInvoke.getIsNotifyUpdateApp() : false;
    }

    public void markNotifyUpdateApp() {
        if (this.upgradeInvoke != null) {
            this.upgradeInvoke.setIsNotifyUpdateApp();
        }
    }

    public void updateLastClickAllTime() {
        if (this.upgradeInvoke != null) {
            this.upgradeInvoke.setLastClickUpdAllAppTime();
        }
    }

    // Runs on the shared thread pool. LoadDataTask reads upgradeInvoke when it executes, so a
    // component swapped in meanwhile receives the call. Nothing is queued while no component is
    // loaded.
    public void loadData(int index, boolean isCallAppUpgrade) {
        if (this.upgradeInvoke != null) {
            ThreadPoolManager.getInstance().getExecutor().submit(new LoadDataTask(this, index, isCallAppUpgrade));
        }
    }

    // Same pattern as loadData, using LoadMd5Task.
    public void loadDataWithNoSignatureMd5() {
        if (this.upgradeInvoke != null) {
            ThreadPoolManager.getInstance().getExecutor().submit(new LoadMd5Task(this));
        }
    }

    public int getLocalAppSize() {
        return this.upgradeInvoke != null ? this.upgradeInvoke.getLocalAppSize() : 0;
    }

    // Returns -1 when no component is loaded. UpgradeResultHandler treats 1 as upgrade found and
    // values of 0 or below as no match.
    public int checkBean(AppScanResult cloudBean, AppInfo localBean, boolean isNotify) {
        return this.upgradeInvoke != null ? this.upgradeInvoke.checkBean(cloudBean, localBean, isNotify) : -1;
    }

    // Removes, in place, entries whose download type is 3 or, when upgradeList is true, entries
    // marked as upgrade-list items. Entries with keep flag 1 are always kept. The same list is
    // returned.
    public Object filterAppList(ArrayList<AppInfo> list, boolean upgradeList) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AppInfo entry = list.get(i);
                boolean isUpgradeListbean = upgradeList ? entry.isUpgradeListbean() : false;
                if (((entry != null) && ((entry.getDownLoadType() == 3) || (isUpgradeListbean))) &&
                        (entry.getKeepFlag() != 1)) {
                    // The i-- keeps the index on the element that shifted into slot i. Example:
                    // [A(type 3), B] removes A, i goes 0 to -1 to 0, and B is examined next.
                    list.remove(i);
                    i--;
                }

                // Stops as soon as every entry has been removed.
                if (list.size() == 0) {
                    Logger.debug(TAG, "remove getAppFilterList list from map!");
                    break;
                }
            }
        } else {
            list = null;
        }

        return list;
    }

    @Override
    public void onAppListResult(Response response, ArrayList<AppInfo> toListEntry) {
        if (this.upgradeInvoke != null) {
            if ((response != null) && (Response.ResponseCode.Succeed == response.getResponseCode()) && (response.getData() != null)) {
                ArrayList listData = (ArrayList) response.getData();
                if ((listData != null) && (listData.size() > 0)) {
                    this.upgradeInvoke.onResult(true, listData, toListEntry);
                } else {
                    this.upgradeInvoke.onResult(true, null, toListEntry);
                }
            } else {
                if ((response != null) && (Response.ResponseCode.Succeed == response.getResponseCode())) {
                    this.upgradeInvoke.onResult(true, null, toListEntry);
                } else {
                    this.upgradeInvoke.onResult(false, null, toListEntry);
                }

                if (response == null) {
                    Logger.error(TAG, "middle......................................., null error!");
                } else if (Response.ResponseCode.Succeed != response.getResponseCode()) {
                    Logger.error(TAG, "middle......................................., network error!");
                } else {
                    Logger.error(TAG, "middle......................................., obj null error!");
                }
            }
            // Runs the reload that loadUpgradeComponent deferred while the component was busy, now
            // that it has gone idle.
            if ((!this.upgradeInvoke.getIsRunning()) && (this.reloadPending))
                loadUpgradeComponent();
        }
    }

    // Each element is cast to AppInfo, so the list must hold only AppInfo objects.
    public void addApps(ArrayList<Object> beans) {
        if ((beans != null) && (beans.size() > 0)) {
            for (int i = 0; i < beans.size(); i++) {
                AppInfo appBean = (AppInfo) beans.get(i);
                syncAppFromCache(appBean);
            }
        }
    }

    // Fills the cache from the database first if it is empty and the component is idle. If the
    // cached entry has signature type 4, its upgrade-list flag, patch URL, patch size and type are
    // copied onto appBean. Otherwise, if only appBean has type 4, it takes the cached type; for
    // example, cached 2 and bean 4 leaves the bean at 2.
    public void syncAppFromCache(AppInfo appBean) {
        if (appBean != null) {
            if ((!isRunning()) && (appCache.size() < 1)) {
                loadCacheFromDb();
            }
            if ((appCache.size() > 0) &&
                    (appCache.containsKey(appBean.getPkname()))) {
                AppInfo app = appCache.get(appBean.getPkname());
                if (app.getSignatureType() == 4) {
                    appBean.setUpgradeListbean(app.isUpgradeListbean());
                    appBean.setPatchLoadUrl(app.getPatchLoadUrl());
                    appBean.setPatchSize(app.getPatchSize());
                    appBean.setSignatureType(app.getSignatureType());
                } else if ((appBean.getSignatureType() == 4) && (app.getSignatureType() != 4))
                    appBean.setSignatureType(app.getSignatureType());
            }
        }
    }

    // The cache is replaced only when the query returns something. If a package name appears
    // twice, the later row wins.
    private void loadCacheFromDb() {
        Object obj = DbInvokeManager.getInstance().runSql("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
                SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
        if (obj != null) {
            appCache.clear();
            ArrayList list = (ArrayList) obj;
            for (int i = 0; i < list.size(); i++)
                appCache.put(((AppInfo) list.get(i)).getPkname(), (AppInfo) list.get(i));
        }
    }

    // Type 2 removes the package and returns null. Type 1 reads the installed package's info,
    // stores it in the component and returns it. If the component is idle and tracks that package,
    // it also queues a one-app upgrade check. Other types return null.
    public AppInfo handleAppRequest(String packageName, int mType) {
        if (mType == 2)
            removeApp(packageName);
        else if ((mType == 1) && (packageName != null) && (packageName.length() >= 0)) {
            AppInfo bean = PackageUtils.getAppInfo(packageName, DaemonApplication.mContext);
            if (bean != null) {
                String pkName = bean.getPkname();
                Logger.debug(TAG, new StringBuilder().append("bean getPkname").append(bean.getPkname()).append("bean Versioncode:"). append(bean.getVersioncode()).toString());
                if ((pkName != null) && (pkName.length() > 0)) {
                    putApp(packageName, bean);
                    if ((!isRunning()) && (hasApp(pkName))) {
                        ArrayList requestList = new ArrayList();
                        requestList.add(bean);
                        checkUpgradeAsync(requestList);
                    }
                    return bean;
                }
                Logger.debug(TAG, "data error!");
            }
        }
        return null;
    }

    // The handler reads only element 0 of requestList, so the list must not be empty;
    // handleAppRequest always passes exactly one app.
    private void checkUpgradeAsync(ArrayList<AppInfo> requestList) {
        UpgradeCallback callback = new UpgradeResultHandler(this, requestList);

        UpgradeManager.getInstance().enqueue(callback, requestList);
    }

    @Override
    public void NetworkChangeNotify(int state) {
        if (NetworkUtils.isWifiConnected(DaemonApplication.mContext))
            loadData(-1, false);
    }

    @Override
    public void pause() {
        UpgradeManager.getInstance().pause();
    }

    @Override
    public void resume() {
        UpgradeManager.getInstance().resume();
    }

    @Override
    public void postAppUpdReq(ArrayList<Object> pkLists) {
        ArrayList pkRequest = convertBeans(pkLists);

        UpgradeManager.getInstance().enqueue(this, pkRequest);
    }

    // Returns null for null input; otherwise builds a new AppInfo by copying each field, taking
    // size from getSizeInt.
    private AppInfo convertToBean(IAppUpgradeBean localBean) {
        if (localBean == null) {
            return null;
        }

        AppInfo bean = new AppInfo();
        bean.setVersioncode(localBean.getVersioncode());
        bean.setNewversioncode(localBean.getNewversioncode());
        bean.setPkname(localBean.getPkname());
        bean.setNewversion(localBean.getNewversion());
        bean.setVersion(localBean.getVersion());
        bean.setName(localBean.getName());
        bean.setSoureApkUrl(localBean.getSoureApkUrl());
        bean.setPatchLoadUrl(localBean.getPatchLoadUrl());
        bean.setIsSysApp(localBean.getIsSysApp());
        bean.setSignatureSha1(localBean.getSignatureSha1());
        bean.setMD5(localBean.getMD5());
        bean.setOldSize(localBean.getOldSize());
        bean.setNeedlist_app_checked(localBean.isNeedlist_app_checked());
        bean.setSearchResult(localBean.getSearchResult());
        bean.setTab1(localBean.getTab1());
        bean.setPath(localBean.getPath());
        bean.setmAppMark(localBean.getmAppMark());
        bean.setmAppMarkName(localBean.getmAppMarkName());
        bean.setSubCatalogName(localBean.getSubCatalogName());
        bean.setmAppKindId(localBean.getmAppKindId());
        bean.setDownloadTime(localBean.getDownloadTime());
        bean.setCatalog(localBean.getCatalog());
        bean.setMarketname(localBean.getMarketname());
        bean.setmMinsdkVersion(localBean.getmMinsdkVersion());
        bean.setUnion(localBean.getUnion());
        bean.setAction(localBean.getAction());
        bean.setAppUsedRank(localBean.getAppUsedRank());
        bean.setSignatureType(localBean.getSignatureType());
        bean.setUpgradeListbean(localBean.isUpgradeListbean());
        bean.setTempprogressdata(localBean.getTempprogressdata());
        bean.setTotalNum(localBean.getTotalNum());
        bean.setAdActionTypes(localBean.getAdActionTypes());
        bean.setLogoBytes(localBean.getLogoBytes());
        bean.setDownLoadType(localBean.getDownLoadType());
        bean.setDownloadRankInt(localBean.getDownloadRankInt());
        bean.setAdPopupTypes(localBean.getAdPopupTypes());
        bean.setVirusKind(localBean.getVirusKind());
        bean.setId(localBean.getId());
        bean.setSize(localBean.getSizeInt());
        bean.setPatchSize(localBean.getPatchSize());
        bean.setOfficialSigSha1(localBean.getOfficialSigSha1());
        bean.setLastUpdateTime(localBean.getLastUpdateTime());
        bean.setDownloadUrl(localBean.getDownloadUrl());
        bean.setLogoUrl(localBean.getLogoUrl());
        bean.setDownloadSuccessTime(localBean.getDownloadSuccessTime());
        bean.setTagName(localBean.getTagName());
        bean.setFirstLetter(localBean.getFirstLetter());
        bean.setIsAtuoUninstalling(localBean.isAtuoUninstalling());
        bean.setLogoThUrls(localBean.getLogoThUrls());
        bean.setmMarketAppId(localBean.getmMarketAppId());
        bean.setUpdateInfo(localBean.getUpdateInfo());
        bean.setDescription(localBean.getDescription());
        bean.setAppUsedRank(localBean.getAppUsedRank());
        bean.setSignatureMd5(localBean.getSignatureMd5());
        bean.setSubCatalog(localBean.getSubCatalog());

        return bean;
    }

    @Override
    public void notifyCollectResult(boolean isSucceed) {
        if (this.listeners != null)
            for (int i = 0; i < this.listeners.size(); i++) {
                com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback itemListener = this.listeners.get(i);
                if (itemListener != null)
                    if (isSucceed) {
                        itemListener.upgradefinish();
                    } else
                        itemListener.update();
            }
    }

    public void notifyThirdAppUpgrade(String packageName, boolean isUpgrade) {
        if (this.listeners != null)
            for (int i = 0; i < this.listeners.size(); i++) {
                com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback itemListener = this.listeners.get(i);
                if (itemListener != null)
                    itemListener.thirdAppupgrade(packageName, isUpgrade);
            }
    }

    @Override
    public void updateNumFromGetUpgradeChange(int num) {
    }

    @Override
    public void savePushInfo(int pushType, String content, boolean needNotify) {
        PushRecordManager.getInstance().savePushRecord(pushType, content, needNotify);
    }

    @Override
    public void notifyUpdateCurAppHashMap() {
        Object obj = DbInvokeManager.getInstance().runSql("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
                SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
        if (obj != null) {
            ArrayList list = (ArrayList) obj;
            appCache.clear();
            for (int i = 0; i < list.size(); i++)
                appCache.put(((AppInfo) list.get(i)).getPkname(), (AppInfo) list.get(i));
        }
    }

    @Override
    public void setNextAlarm(Context context, long lastUpdatetime) {
        AlarmUpdateReceiver.setNextAlarm(context, lastUpdatetime);
    }

    @Override
    public void requestApkMd5Check(Object localBean, boolean isRequest) {
        AppUpgradeBeanAdapter iBean = new AppUpgradeBeanAdapter(localBean);
        AppInfo newBean = convertToBean(iBean);
        ApkMd5Engine.getInstance().enqueue(newBean, isRequest);
    }

    @Override
    public void isOverDone() {
        ApkMd5Engine.getInstance().saveAppList();
    }

    @Override
    public void addToSysList(Object Object) {
    }

   @Override
   public void allFinished() {
        ApkMd5Engine.getInstance().finish();
        UiInstance.getInstance().resetDownloadingApps();
    }

    @Override
    public void log(int level, String subTag, String content) {
        switch (level) {
            case 0:
                Logger.verbose(subTag, content);

                break;
            case 1:
                Logger.debug(subTag, content);

                break;
            case 2:
                Logger.info(subTag, content);

                break;
            case 3:
                Logger.warn(subTag, content);

                break;
            case 4:
                Logger.error(subTag, content);
        }
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public boolean isWiFiActive(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    @Override
    public int getNetworkType(Context context) {
        return ConnectionChangedReceiver.getNetworkState(context);
    }

    @Override
    public int version() {
        return 1;
    }

    public int getVersion() {
        return this.upgradeInvoke != null ? this.upgradeInvoke.getVersion() : -1;
    }

    @Override
    public Object handleSQL(String cmdType, Object vals, short dbType, String extra) {
        if (TextUtils.isEmpty(cmdType)) {
            return null;
        }
        SQLType sqlType = null;
        switch (dbType) {
            case 1:
                sqlType = SQLType.INSERT;

                break;
            case 2:
                sqlType = SQLType.DELETE;

                break;
            case 3:
                sqlType = SQLType.UPDATA;

                break;
            case 4:
                sqlType = SQLType.DROP;

                break;
            case 5:
                sqlType = SQLType.QUERY;

                break;
            case 6:
                sqlType = SQLType.OTHER;

                break;
            default:
                return null;
        }
        Object par = null;
        if (vals != null) {
            par = vals;
        }

        Object result = null;

        // Runs only when no argument is given, and passes on the result only if it is a list.
        if ("AppDbAdapter.QUERY_ALL_UPGRADE_APP".equals(cmdType)) {
            if (vals == null) {
                Object upObj = DbInvokeManager.getInstance().runSql(cmdType, par, sqlType, extra);
                if (upObj != null) {
                    if ((upObj instanceof ArrayList)) {
                        result = upObj;
                    } else {
                        result = null;
                    }
                }
            }
        } else if ("AppMD5Adapter.QUERY_ALL_APP_MD5".equals(cmdType)) {
            if (vals == null) {
                Object upObj = DbInvokeManager.getInstance().runSql(cmdType, par, sqlType, extra);
                if (upObj != null) {
                    if ((upObj instanceof HashMap)) {
                        result = upObj;
                    } else {
                        result = null;
                    }
                }
            }
        } else if ("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL".equals(cmdType)) {
            // The component's objects are converted to AppInfo before the bulk write.
            if ((vals instanceof ArrayList)) {
                ArrayList appList = (ArrayList) vals;
                if (appList != null) {
                    ArrayList<AppInfo> convertList = convertBeans(appList);

                    if (convertList != null) {
                        Object upObj = DbInvokeManager.getInstance().
                                runSql(cmdType, convertList, sqlType, extra);
                        if (upObj != null) {
                            result = upObj;
                        }
                    }
                }
            }
        } else if ("AppDbAdapter.UPGRADE_OR_INSERT_APP".equals(cmdType)) {
            // A single component object is wrapped and converted to AppInfo before the write.
            if ((vals instanceof Object)) {
                AppUpgradeBeanAdapter iBean = new AppUpgradeBeanAdapter(vals);
                AppInfo convertInfo = convertToBean(iBean);
                if (convertInfo != null) {
                    Object upObj = DbInvokeManager.getInstance().
                            runSql(cmdType, convertInfo, sqlType, extra);
                    if (upObj != null) {
                        result = upObj;
                    }
                }
            }
        } else if ("AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST".equals(cmdType)) {
            // Deletes everything only when called with no argument; otherwise it returns 0 without
            // running SQL.
            if (vals == null) {
                Object upObj = DbInvokeManager.getInstance().
                        runSql(cmdType, par, sqlType, extra);
                if (upObj != null) {
                    result = upObj;
                }
            } else
                result = Integer.valueOf(0);
        } else if ("AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_ID".equals(cmdType)) {
            if ((vals instanceof Integer)) {
                Integer id = (Integer) vals;
                Object upObj = DbInvokeManager.getInstance().
                        runSql(cmdType, id, sqlType, extra);
                if (upObj != null) {
                    result = upObj;
                }
            } else
                result = Integer.valueOf(0);
        } else if ("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE".equals(cmdType)) {
            int typeId = 0;
            // The record type arrives as a String; any other value returns 0.
            if ((vals instanceof String)) {
                String type = (String) vals;
                Object upObj = DbInvokeManager.getInstance().
                        runSql(cmdType, type, sqlType, extra);
                if (upObj != null) {
                    result = upObj;
                }
            } else
                result = Integer.valueOf(typeId);
        } else if ("AppDbAdapter.QUERY_IGNORED_APP_ALL".equals(cmdType)) {
            if (vals == null) {
                Object upObj = DbInvokeManager.getInstance().runSql(cmdType, par, sqlType, extra);
                if (upObj != null) {
                    result = upObj;
                }
            }
        } else if ("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES".equals(cmdType)) {
            // This is the only branch that passes vals through unchecked.
            Object upObj = DbInvokeManager.getInstance().runSql(cmdType, vals, sqlType, extra);
            if (upObj != null) {
                result = upObj;
            }
        }

        return result;
    }

    // Null elements are skipped. Null input yields an empty list, never null.
    private ArrayList<AppInfo> convertBeans(ArrayList<Object> beans) {
        ArrayList<AppInfo> listBean = new ArrayList();
        if (beans != null) {
            for (Object obj : beans) {
                if (obj != null) {
                    AppUpgradeBeanAdapter iBean = new AppUpgradeBeanAdapter(obj);
                    AppInfo convertInfo = convertToBean(iBean);
                    listBean.add(convertInfo);
                }
            }
        }
        return listBean;
    }

    // The component sorts and filters, then its objects are converted to AppInfo. Without a
    // component the result is an empty list.
    public ArrayList<AppInfo> sortUpgradeList(ArrayList<AppInfo> beans, boolean isFilterEight) {
        if (this.upgradeInvoke != null) {
            ArrayList<Object> rtnBeans = this.upgradeInvoke.sortUpgradeList(beans, isFilterEight);
            ArrayList<AppInfo> rtnUpbeans = convertBeans(rtnBeans);

            return rtnUpbeans;
        }

        return new ArrayList();
    }

    public void saveUpgradeNum(ArrayList<AppInfo> beans, int upgradeNum, boolean needWriteDb) {
        if (this.upgradeInvoke != null)
            this.upgradeInvoke.saveUpgradeNumToDB(beans, upgradeNum, needWriteDb);
    }

    public boolean isSuperStarApp(String pName) {
        return ((pName != null) && (pName.length() > 0) && (this.upgradeInvoke != null)) ? this.upgradeInvoke.isSuperStarApp(pName) : false;
    }

    @Override
    public void upgradeAppNotification(String contentTitle, String contentText, String ticker) {
        NotificationUtil.showAppUpgradeNotification(contentTitle, contentText, ticker);
    }

    @Override
    public void sendUpgradeNumNotification(CharSequence ticker, CharSequence contentTitle, boolean isNumNotify) {
        NotificationUtil.showSimpleNotification(ticker, contentTitle, isNumNotify);
    }

    @Override
    public void sendUpgradeNumNotification(CharSequence ticker, CharSequence contentTitle, int upgradeNum) {
        NotificationUtil.showUpgradeNotification(ticker, contentTitle, upgradeNum);
    }

    @Override
    public void postRunnableDelayedToHandler(Runnable r, long delay) {
        UiInstance.getInstance().postDelayed(r, delay);
    }

    @Override
    public void sendUpgradeNumNotification(CharSequence ticker, CharSequence contentTitle, int upgradeNum, ArrayList<String> concernApk) {
    }

    @Override
    public void activeMainView(int index, int subType, Object obj, String msg, Activity activity) {
    }

    @Override
    public boolean isBackToHome() {
        return UiInstance.getInstance().isIdle();
    }

    public void setSuperAppPCA(int value) {
        if (this.upgradeInvoke != null)
            this.upgradeInvoke.setSuperAppPCA(value);
    }

    public void setAppListPCA(int value) {
        if (this.upgradeInvoke != null)
            this.upgradeInvoke.setAppListPCA(value);
    }

    @Override
    public void sendSjkConnection(int updateSuccessNum, String openSource, int reportSource) {
        KInfocHelper.reportSjkConnection(ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext), updateSuccessNum, openSource, reportSource);
    }
}
