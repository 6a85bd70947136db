package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;

import java.util.Map;

/**
 * The daemon's table of app actions (TABLE_NAME_APP_ACTION) as the UI process reaches it through
 * AppActionProxy. type is a SQLType ordinal.
 */
public interface IAppActionService extends IInterface {
	void executeAction(String sql, AppAction action, int type) throws RemoteException;

	Map queryActions() throws RemoteException;
}
