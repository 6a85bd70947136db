/*
 * Binder interface for recording an AppAction under a string key together with an int value, and
 * for fetching the recorded actions as a map.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;

import java.util.Map;

public interface AppActionDbManager extends IInterface {
    public void recordAppAction(String param, AppAction aAppAction, int pValue) throws RemoteException;

    public Map getAppActionMap() throws RemoteException;
}
