package com.drarivik.export_jar.framework.searchcore;

import android.content.Context;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.net.Socket;

public abstract class DataManager implements defaultSearchImpl{
	public interface HandleDataListener{
		public void onResult(int action, int nFunCode, Object data, Socket socket);
	}

	private Object searchDataList;
	private HandleDataListener searchDataListener;
	private Socket mSocket;
	private int mAction;
	private int mFunCode;
	private static final String TAG = "DataManager";
	
	private void execute(Context context){
		try {
			Logger.debug(TAG, "search data!");
			Object obj = HandleObject(searchDataList,context);
			if(obj != null && searchDataListener != null){
				searchDataListener.onResult(getAction(), getFunCode(), obj, getSocket());
			}else if(obj == null && searchDataListener == null){
				if(mSocket!=null)
					mSocket.close();
			}else if(obj == null && searchDataListener != null){
				Logger.error(TAG,"data exception!action:"+getFunCode());
			}
		} catch (IOException e) {
			Logger.debug(TAG, e.toString());
		}
	}

	@Override
	public Object HandleObject(Object obj,Context context) {
        return null;
    }

	@Override
	public Socket getSocket()  {
		return mSocket;
	}

	@Override
	public int getAction() {
		return mAction;
	}

	@Override
	public int getFunCode() {
		return mFunCode;
	}


	public void handleData(Context context,HandleDataListener searchDataListener,Object searchDataList,Socket socket,int action,int nFunCode){
		try {
			this.searchDataList = searchDataList;
			this.searchDataListener = searchDataListener;
			mSocket = socket;
			mAction= action;
			mFunCode = nFunCode;
			
			execute(context);
			
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
			if(mSocket!=null){
				try {
					mSocket.close();
				} catch (IOException ioe) {
					Logger.debug(TAG, ioe.toString());
				}
			}
		}
	}
	

}
