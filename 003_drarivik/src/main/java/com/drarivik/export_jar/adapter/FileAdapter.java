package com.drarivik.export_jar.adapter;

import android.content.Context;
import android.os.Environment;

import com.drarivik.ShouJiKongService.core.data.FileInfoRequestHandler;
import com.drarivik.export_jar.datamanager.FileDataManager;
import com.drarivik.export_jar.file.FileEventObserver;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.SocketPack;

import java.net.Socket;

import org.json.JSONObject;

public final class FileAdapter implements DataManager.HandleDataListener {
	private static FileAdapter instance = null;

	private static byte[] lock = new byte[0];

	private static FileEventObserver fileWatcher = null;
	
	private static boolean watching = false;

	public static FileAdapter getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FileAdapter();
				}
			}
		}

		return instance;
	}

	public static void registerFilePath(Context cxt) {
		String filePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          filePath = Environment.getExternalStorageDirectory().getPath();
		}

		if (null == filePath) {
			return;
		}
		
		watching = true;
		
		Logger.info("FileAdapter", "registerFilePath path:" + filePath);
		fileWatcher = new FileEventObserver(filePath, cxt);
		fileWatcher.startWatching();
	}
	
	public static void unregisterFilePath(){
		if(null == fileWatcher){
			return ; 
		}
		
		if(watching == true)
        fileWatcher.stopWatching();
		
		return;
	}

	// This callback interface is used to handle REQUEST
	public final boolean dispatchRequest(Context context, Object pack, Socket socket,
			int cmd, int type) {

		switch (cmd) {
		case 0:
			new FileDataManager().handleData(context, this, null, socket,
					0, type);
			break;
		case 1:
			String path = (String) CommonFun.readPayload((SocketPack) pack);
			new FileInfoRequestHandler().execute(context, null, path, socket,
					1, type);
			break;
		default:
			break;
		}

		return true;
	}

	// This callback interface is used to handle RESULT
	@Override
	public final void onResult(int cmd, int pageNumber, Object alist, Socket socket) {
		switch (cmd) {
		case 0: {
			try {
				JSONObject fileList = (JSONObject) alist;
				Logger.info("FileAdapter", "FileAdapter fileList size onResult!" + fileList.toString());

				CommonFun.sendJsonMessage(pageNumber, fileList);
			} catch (Exception e) {

			}
		}
			break;
		}
	}
}
