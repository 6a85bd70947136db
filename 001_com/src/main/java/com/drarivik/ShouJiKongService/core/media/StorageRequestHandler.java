/*
 * Forwards device and storage status requests to DeviceStatusHandler and writes the DeviceInfo it
 * reports back onto the requesting socket. dispatchRequest starts a new DeviceStatusHandler for
 * command codes 0 to 3, with this handler as listener. onResponse sends the result through
 * DeviceInfoProvider for statuses 0, 1 and 3, then closes the socket in every branch.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.DeviceInfo;
import com.drarivik.ShouJiKongService.core.bean.DeviceInfoProvider;
import com.drarivik.ShouJiKongService.core.data.DeviceStatusHandler;
import com.drarivik.common.utils.LogUtils;

import java.io.IOException;

public class StorageRequestHandler implements ResponseListener {
	private static final String TAG = StorageRequestHandler.class.getSimpleName();
	private static StorageRequestHandler sInstance = null; 
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static byte[] LOCK = new byte[0];
	
	/**
	 * The outer check skips locking once the instance exists. The inner check stops two threads
	 * that both saw null from creating two instances.
	 */
	public static StorageRequestHandler getInstance() {
		if (sInstance == null) {
			synchronized (LOCK) {
				if (sInstance == null) {
					sInstance = new StorageRequestHandler();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 分发请求
	 * @param cmd 请求方式
	 */
	public final boolean dispatchRequest(Context ctx, java.net.Socket socket, int cmd, int seqId) {
        // The four codes differ only in the log line. Any other code starts nothing, and false is
        // returned in every case.
        switch (cmd) {
            case 0:
            	LogUtils.Logger.debug(TAG, "[startHandleRequest] GET_SYSTEM_DATA");
                new DeviceStatusHandler().execute(ctx, this, null, socket, cmd, seqId);
                break;
            case 1:
            	LogUtils.Logger.debug(TAG, "[startHandleRequest] GET_SD_STATE");
                new DeviceStatusHandler().execute(ctx, this, null, socket, cmd, seqId);
                break;
            case 2:
            	LogUtils.Logger.debug(TAG, "[startHandleRequest] GET_STORAGE_SIZE");
                new DeviceStatusHandler().execute(ctx, this, null, socket, cmd, seqId);
                break;
            case 3:
            	LogUtils.Logger.debug(TAG, "[startHandleRequest] GET_ALL_MEDIA_SIZE");
                new DeviceStatusHandler().execute(ctx, this, null, socket, cmd, seqId);
                break;
        }
		return false;
	}
	
	/**
	 * 处理响应结果
	 */
	@Override
	public final void onResponse(int status, int seqid, Object result, java.net.Socket socket) {
		// The cast runs before the switch, for every status, including those that send nothing.
		DeviceInfo deviceInfo = (DeviceInfo) result;
		switch (status) {
		case 0:
				try {
					// Send errors are swallowed, and the finally block still closes the socket.
					DeviceInfoProvider.sendDeviceInfo(socket, deviceInfo);
				} catch(Exception e) {
					// 发送失败时只关闭连接
				}finally{
					if(null != socket) {
						try {
							socket.close();
						} catch(IOException e) {
							// 忽略关闭异常
						}
					}
				}
		break;
		case 1:
			try {
				DeviceInfoProvider.sendDeviceInfo(socket, deviceInfo);
			} catch(Exception e) {
				// 发送失败时只关闭连接
			}finally{
				if(null != socket) {
					try {
						socket.close();
					} catch(IOException e) {
						// 忽略关闭异常
					}
				}
			}
		break;
		// Status 2 sends nothing and only closes the socket.
		case 2:
			if(null != socket) {
				try {
					socket.close();
				} catch(IOException e) {
					// 忽略关闭异常
				}
			}
		break;
		case 3:
			try {
				DeviceInfoProvider.sendDeviceInfo(socket, deviceInfo);
			} catch(Exception e) {
				// 发送失败时只关闭连接
			}finally{
				if(null != socket) {
					try {
						socket.close();
					} catch(IOException e) {
						// 忽略关闭异常
					}
				}
			}
		break;
		default:
			if(null != socket) {
				try {
					socket.close();
				} catch(IOException e) {
					// 忽略关闭异常
				}
			}
			break;
		}
	}
	
}
