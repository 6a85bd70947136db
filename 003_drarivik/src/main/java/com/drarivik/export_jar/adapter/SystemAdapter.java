/*
 * Handles four device-information channels: dispatch hands each one to a new DeviceInfoManager
 * with this adapter as listener and no params. onResult writes a MobileInfo back over the socket
 * through DeviceInfoCollector and then closes the socket. The adapter is a lazily created shared
 * instance guarded by a private lock object.
 */
package com.drarivik.export_jar.adapter;

import android.content.Context;

import com.drarivik.export_jar.datamanager.DeviceInfoManager;
import com.drarivik.export_jar.deviceinfo.DeviceInfoCollector;
import com.drarivik.export_jar.deviceinfo.MobileInfo;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.net.Socket;

public final class SystemAdapter implements DataManager.HandleDataListener{
    private static SystemAdapter instance = null;
    /**
     * This empty array serves only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];
    
    /**
     * The outer check skips locking once the instance exists. The inner check, taken under the
     * lock, stops a second instance when two threads both passed the outer check.
     */
    public static SystemAdapter getInstance(){
        if(instance == null){
            synchronized (lock) {
                if (instance == null) {
                    instance = new SystemAdapter();
                }
            }
        }
        return instance;
    }
    
    /**
     * Hands the request for the given channel to a DeviceInfoManager.
     * @return always false
     */
    public final boolean dispatch(Context context, Socket socket, int channelId, int invokeId) {
        switch (channelId) {
            case 0:
                Logger.log("SystemAdapter", "SystemAdapter.GET_SYSTEM_DATA.............");
                new DeviceInfoManager().handleData(context, this, null, socket, channelId, invokeId);
                break;
            case 1:
                Logger.log("SystemAdapter", "SystemAdapter.GET_SD_STATE.............");
                new DeviceInfoManager().handleData(context, this, null, socket, channelId, invokeId);
                break;
            case 2:
                Logger.log("SystemAdapter", "SystemAdapter.GET_STORAGE_SIZE...............");
                new DeviceInfoManager().handleData(context, this, null, socket, channelId, invokeId);
                break;
            case 3:
                Logger.log("SystemAdapter", "SystemAdapter.GET_ALL_MEDIA_SIZE.............");
                new DeviceInfoManager().handleData(context, this, null, socket, channelId, invokeId);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void onResult(int channelId, int invokeId, Object result, Socket socket) {
        // The cast sits outside the try. A result of another type throws ClassCastException to the
        // caller and skips the close in finally. A null result casts without error and is passed
        // on as null.
        MobileInfo info = (MobileInfo) result;
        try {
            // Channel 2 is dispatched with this listener but has no case here, so its result is
            // not sent; the socket is still closed.
            switch (channelId) {
            case 0:
                DeviceInfoCollector.sendMobileInfo(socket, info);
                break;
            case 1:
                DeviceInfoCollector.sendMobileInfo(socket, info);
                break;
            case 3:
                DeviceInfoCollector.sendMobileInfo(socket, info);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // errors are logged; the socket is still closed below
            Logger.log(SystemAdapter.class.getSimpleName(), e.toString());
        } finally {
            // The socket is closed only if it is still open, so a socket closed earlier is left
            // alone.
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                    Logger.log(SystemAdapter.class.getSimpleName(),
                            "SystemAdapter test socket connetct state!");
                    Logger.log(SystemAdapter.class.getSimpleName(),
                            "SystemAdapter mSocket.isClosed:" + socket.isClosed() + " isConnected\uff1a"
                                    + socket.isConnected());
                } catch (IOException e) {
                    Logger.log(SystemAdapter.class.getSimpleName(), e.toString());
                }
            }
        }
    }
}
