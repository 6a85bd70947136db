package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;

import java.util.ArrayList;

/**
 * What the host calls on the loaded upgrade component (AppUpgradeCompt): its life cycle, the
 * callbacks it reaches the host through, its table of installed apps and the upgrade list.
 */
public interface IAppUpgradeInvoke {
    void setContext(Context context);
    void init();
    void unInit();
    boolean getIsRunning();
    void setLogIter(ILogCallback callback);
    void setDbDataIter(IDdDataCallback callback);
    void setNetWorkStateIter(INetWorkStateCallback callback);
    void setCallbackVersion(ICallbackVersion callback);
    void setUiHandleCallback(IUiHandleCallback callback);
    void setApkCheckMd5CallbackIter(IApkCheckMd5Callback callback);
    void setAlarmUpdateReceiverIter(IAlarmUpdateReceiverCallback callback);
    void setAppUpgradeNetDataIter(IAppUpgradeNetDataCallback callback);
    void setAppUpgradeCallback(IAppUpgradeCallback callback);
    void setAppUpgradePopCallback(IAppUpgradePopCallback callback);
    void setInitUpgradeUpdateTime();
    boolean isHasApp(String pkName);
    IAppUpgradeBean getApp(String pkName);
    void putApp(String pkName, Object appInfo);
    void removeApp(String pkName);
    boolean getIsNotifyUpdateApp();
    void setIsNotifyUpdateApp();
    void setLastClickUpdAllAppTime();
    int getLocalAppSize();
    int checkBean(Object cloudBean, Object localBean, boolean isNotify);
    void onResult(boolean success, ArrayList listData, ArrayList toListEntry);
    int getVersion();
    ArrayList<Object> sortUpgradeList(ArrayList beans, boolean isFilterEight);
    void saveUpgradeNumToDB(ArrayList beans, int upgradeNum, boolean needWriteDb);
    boolean isSuperStarApp(String pName);
    void setSuperAppPCA(int value);
    void setAppListPCA(int value);
    void loadData(int upgradeType, boolean forceLoad);
    void loadDataWithNoSignatureMd5();
}
