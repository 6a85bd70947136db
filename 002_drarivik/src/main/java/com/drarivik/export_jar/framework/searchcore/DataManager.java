package com.drarivik.export_jar.framework.searchcore;

import android.content.Context;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.net.Socket;

/**
 * Subclasses override HandleObject; this base version returns null, so no listener ever receives a
 * result.
 */
abstract public class DataManager implements defaultSearchImpl {
	private final static String TAG = "DataManager";
	private int mAction;
	private int mFunCode;
	private Object searchDataList;
	private Socket mSocket;
	private DataManager$HandleDataListener searchDataListener;

	@Override
	public int getAction() {
		return mAction;
	}

	@Override
	public Socket getSocket() {
		return mSocket;
	}

	@Override
	public int getFunCode() {
		return mFunCode;
	}

	private void execute(Context context) {
		try {
			Logger.log(TAG, "search data!");

			Object temp = HandleObject(searchDataList, context);
			// A non-null result goes to the listener together with the socket; the socket is
			// closed here only when both result and listener are null.
			if (temp != null && searchDataListener != null) {
				searchDataListener.onResult(getAction(), getFunCode(), temp, getSocket());
			} else if (temp == null && searchDataListener == null) {
				if (mSocket != null)
					mSocket.close();
			} else if (temp == null && searchDataListener != null) {
				Logger.warn(TAG, "data exception!action:" + getFunCode());
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	@Override
	public Object HandleObject(Object searchData,Context context) {
		return null;
	}

	/**
	 * Arguments are kept in fields for execute; any exception is swallowed here and in execute.
	 */
	public void handleData(Context context,DataManager$HandleDataListener handleDataListener,
			Object searchData, Socket socket, int action, int funCode) {
		try {
			searchDataList = searchData;
			searchDataListener = handleDataListener;
			mSocket = socket;
			mAction = action;
			mFunCode = funCode;
			execute(context);
		} catch (Exception e) {
		}
	}
}
