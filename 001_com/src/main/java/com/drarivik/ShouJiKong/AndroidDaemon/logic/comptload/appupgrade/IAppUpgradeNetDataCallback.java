package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import java.util.ArrayList;

/**
 * How the upgrade component has the host ask the server for upgrades of the listed packages, and
 * tells it that collecting the installed apps ended.
 */
public interface IAppUpgradeNetDataCallback {
    void postAppUpdReq(ArrayList<Object> pkLists);

    void notifyCollectResult(boolean isSucceed);
}
