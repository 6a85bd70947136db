package com.drarivik.export_jar.adapter;

import android.content.Context;

import com.drarivik.export_jar.datamanager.AudioDataManager;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public final class AudioAdapter implements DataManager.HandleDataListener {
	private static AudioAdapter instance = null;

	private static Object lock = new Object();

	public static AudioAdapter getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AudioAdapter();
				}
			}
		}

		return instance;
	}

	// This callback interface is used to handle REQUEST
	public final boolean dispatchRequest(Context context, Object pack, Socket socket,
			int cmd, int type) {

		switch (cmd) {
		case 0:
			new AudioDataManager().handleData(context, this, null, socket,
					0, type);
			break;
		case 1:
			new AudioDataManager().handleData(context, this, pack, socket,
					1, type);
			break;
		case 2:
			new AudioDataManager().handleData(context, this, pack, socket,
					2, type);
			break;
		case 3:
			new AudioDataManager().handleData(context, this, pack, socket,
					3, type);
			break;
		case 5:
			new AudioDataManager().handleData(context, this, null, socket,
					5, type);
			break;
		default:
			break;
		}

		return true;
	}

	// This callback interface is used to handle RESULT
	@Override
	public final void onResult(int cmd, int pageNumber, Object alist, Socket socket) {
		try {
			switch (cmd) {
			case 0:
				if (alist != null) {
					CommonFun.sendJsonMessage(pageNumber, (JSONObject) alist);
				}
				break;
			case 5:
				if (alist != null)
				{
					JSONObject list = (JSONObject) alist;
					Logger.info("AudioAdapter", "Audioadapter MEDIA_AUDIO_INFO_LIST_SIZE onResult!" +list.toString());
					CommonFun.sendJsonMessage(pageNumber, list);
					
				}
				break;
			}
		} catch (IOException e) {
			Logger.info("AudioAdapter", e.toString());
		}finally{
			if (socket != null) {
				try {
					socket.close();
					Logger.info("AudioAdapter", "Audioadapter test socket connetct state!");
					Logger.info("AudioAdapter", "Audioadapter mSocket.isClosed:" + socket.isClosed() + " isConnected：" + socket.isConnected());
				} catch (IOException e1) {
					Logger.info("AudioAdapter", e1.toString());
				}
				
			}
		}
	}
}
