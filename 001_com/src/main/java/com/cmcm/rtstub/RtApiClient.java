/*
 * Process-wide singleton that holds the remote RtApi once RtServiceConnection has set it.
 * isConnected only checks that reference. getRunningProcesses forwards to the service and returns
 * null when not connected or when the call throws RemoteException or SecurityException.
 */
package com.cmcm.rtstub;

import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.List;

public class RtApiClient {
    /**
     * connecting and service are package-private so that RtServiceConnection can update them on
     * connect and disconnect.
     */
    Boolean connecting = false;
    RtApi service;
    private static RtApiClient instance = new RtApiClient();
    private ServiceConnection connection = new RtServiceConnection(this);

    private RtApiClient() {

    }

    public static RtApiClient getInstance() {
        return instance;
    }

    public List<RTRunningAppProcessInfo> getRunningProcesses() {
        List<RTRunningAppProcessInfo> list = null;
        if (!isConnected()) {
            return null;
        }
        try {
            list = this.service.getRunningProcesses();
            return list;
        } catch (RemoteException e) {
            e.printStackTrace();
            return list;
        } catch (SecurityException e2) {
            e2.printStackTrace();
            return list;
        }
    }

    public boolean isConnected() {
        return this.service != null;
    }

}
