package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Presents the loaded upgrade component as an IAppUpgradeInvoke: each call goes to its public
 * method of the same name, found by name and argument count; a component bean comes back wrapped
 * in an AppUpgradeBeanAdapter.
 */
public class AppUpgradeInvokeAdapter implements IAppUpgradeInvoke {

    private final Class<?> clazz;
    private final Object instance;

    public AppUpgradeInvokeAdapter(Class<?> clazz, Object instance) {
        this.clazz = clazz;
        this.instance = instance;
    }

    private Object call(String name, Object... args) {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(instance, args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void setContext(Context context) {
        call("setContext", context);
    }

    @Override
    public void init() {
        call("init");
    }

    @Override
    public void unInit() {
        call("unInit");
    }

    @Override
    public boolean getIsRunning() {
        Object r = call("getIsRunning");
        return r instanceof Boolean ? (Boolean) r : false;
    }

    @Override
    public void setLogIter(ILogCallback callback) {
        call("setLogIter", callback);
    }

    @Override
    public void setDbDataIter(IDdDataCallback callback) {
        call("setDbDataIter", callback);
    }

    @Override
    public void setNetWorkStateIter(INetWorkStateCallback callback) {
        call("setNetWorkStateIter", callback);
    }

    @Override
    public void setCallbackVersion(ICallbackVersion callback) {
        call("setCallbackVersion", callback);
    }

    @Override
    public void setUiHandleCallback(IUiHandleCallback callback) {
        call("setUiHandleCallback", callback);
    }

    @Override
    public void setApkCheckMd5CallbackIter(IApkCheckMd5Callback callback) {
        call("setApkCheckMd5CallbackIter", callback);
    }

    @Override
    public void setAlarmUpdateReceiverIter(IAlarmUpdateReceiverCallback callback) {
        call("setAlarmUpdateReceiverIter", callback);
    }

    @Override
    public void setAppUpgradeNetDataIter(IAppUpgradeNetDataCallback callback) {
        call("setAppUpgradeNetDataIter", callback);
    }

    @Override
    public void setAppUpgradeCallback(IAppUpgradeCallback callback) {
        call("setAppUpgradeCallback", callback);
    }

    @Override
    public void setAppUpgradePopCallback(IAppUpgradePopCallback callback) {
        call("setAppUpgradePopCallback", callback);
    }

    @Override
    public void setInitUpgradeUpdateTime() {
        call("setInitUpgradeUpdateTime");
    }

    @Override
    public boolean isHasApp(String pkName) {
        Object r = call("isHasApp", pkName);
        return r instanceof Boolean ? (Boolean) r : false;
    }

    @Override
    public IAppUpgradeBean getApp(String pkName) {
        Object r = call("getApp", pkName);
        return r == null ? null : new AppUpgradeBeanAdapter(r);
    }

    @Override
    public void putApp(String pkName, Object appInfo) {
        call("putApp", pkName, appInfo);
    }

    @Override
    public void removeApp(String pkName) {
        call("removeApp", pkName);
    }

    @Override
    public boolean getIsNotifyUpdateApp() {
        Object r = call("getIsNotifyUpdateApp");
        return r instanceof Boolean ? (Boolean) r : false;
    }

    @Override
    public void setIsNotifyUpdateApp() {
        call("setIsNotifyUpdateApp");
    }

    @Override
    public void setLastClickUpdAllAppTime() {
        call("setLastClickUpdAllAppTime");
    }

    @Override
    public int getLocalAppSize() {
        Object r = call("getLocalAppSize");
        return r instanceof Integer ? (Integer) r : -1;
    }

    @Override
    public int checkBean(Object cloudBean, Object localBean, boolean isNotify) {
        Object r = call("checkBean", cloudBean, localBean, isNotify);
        return r instanceof Integer ? (Integer) r : -1;
    }

    @Override
    public void onResult(boolean success, ArrayList listData, ArrayList toListEntry) {
        call("onResult", success, listData, toListEntry);
    }

    @Override
    public int getVersion() {
        Object r = call("getVersion");
        return r instanceof Integer ? (Integer) r : -1;
    }

    @Override
    public ArrayList<Object> sortUpgradeList(ArrayList beans, boolean isFilterEight) {
        return (ArrayList<Object>) call("sortUpgradeList", beans, isFilterEight);
    }

    @Override
    public void saveUpgradeNumToDB(ArrayList beans, int upgradeNum, boolean needWriteDb) {
        call("saveUpgradeNumToDB", beans, upgradeNum, needWriteDb);
    }

    @Override
    public boolean isSuperStarApp(String pName) {
        Object r = call("isSuperStarApp", pName);
        return r instanceof Boolean ? (Boolean) r : false;
    }

    @Override
    public void setSuperAppPCA(int value) {
        call("setSuperAppPCA", value);
    }

    @Override
    public void setAppListPCA(int value) {
        call("setAppListPCA", value);
    }

    @Override
    public void loadData(int upgradeType, boolean forceLoad) {
        call("loadData", upgradeType, forceLoad);
    }

    @Override
    public void loadDataWithNoSignatureMd5() {
        call("loadDataWithNoSignatureMd5");
    }
}
