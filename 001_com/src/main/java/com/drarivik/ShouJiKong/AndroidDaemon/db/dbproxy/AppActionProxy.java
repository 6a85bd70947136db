/*
 * Forwards app-action database commands, recognised by command string, from the daemon to a remote
 * AppActionDbManager. A single proxy comes from getInstance, and setService must supply the
 * manager before execute does anything. Until then, and for a null command, every call returns
 * null. Insert and delete-all commands send the action record with the operation type's ordinal,
 * and the active-time query returns the remote map.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;
import com.drarivik.ShouJiKong.service.appdb.AppActionDbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * DbProxy AppAction Proxy
 */
public class AppActionProxy implements DbProxy {
    private static LazyValue<AppActionProxy> instance = new LazyValue<AppActionProxy>() {
        @Override
        protected AppActionProxy create() {
            return createProxy();
        }

        protected AppActionProxy createProxy() {
            return new AppActionProxy();
        }
    };
    AppActionDbManager remoteService = null;

    AppActionProxy() {
    }

    public static AppActionProxy getInstance() {
        return instance.get();
    }

    public void setService(AppActionDbManager service) {
        remoteService = service;
    }

    @Override
    public Object execute(String command, Object data, SQLType opType) {
        Object result = null;
        if (remoteService == null || (command == null)) {
            return null;
        }

        if (TextUtils.equals(command, "AppActionAdapter.INSERT_APPACTION_INFO")
                || TextUtils.equals(command, "AppActionAdapter.DELETE_ALL_APPACTION")) {
            // Null data is forwarded as a null record and an AppAction is passed through; any
            // other data type is dropped without a remote call.
            if (data == null) {
                insertAction(command, null, opType);
            } else if (data instanceof AppAction) {
                insertAction(command, (AppAction) data, opType);
            }
        } else if (TextUtils.equals(command, "AppActionAdapter.QUERY_APPACTION_ORDER_BY_ACTIVETIME")) {
            result = queryActionsByActiveTime();
        }
        return result;
    }

    private void insertAction(String command, AppAction data, SQLType opType) {
        try {
            // SQLType is sent as its ordinal, so the remote side depends on the declaration order
            // of SQLType's constants. A RemoteException is only logged, and the caller gets no
            // sign of failure.
            remoteService.recordAppAction(command, data, opType.ordinal());
        } catch (RemoteException e) {
            Log.w("AppActionProxy", "recordAppAction failed for " + command, e);
        }
    }

    /**
     * Returns null when the remote call throws. The cast requires the service to hand back a
     * HashMap.
     */
    private Map queryActionsByActiveTime() {
        try {
            return (HashMap) remoteService.getAppActionMap();
        } catch (RemoteException e) {
        }
        return null;
    }
}
