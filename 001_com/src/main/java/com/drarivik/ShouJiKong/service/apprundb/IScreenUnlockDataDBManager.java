/*
 * Binder interface for two screen-unlock queries, each taking a ScreenUnlockQuery that may be null
 * and returning a Map.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockQuery;

import java.util.Map;

public interface IScreenUnlockDataDBManager extends IInterface {
	public Map queryUnlockData(ScreenUnlockQuery query) throws RemoteException;

	public Map queryUnlockDetail(ScreenUnlockQuery query) throws RemoteException;
}
