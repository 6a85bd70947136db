package com.drarivik.export_jar.device;

import com.drarivik.export_jar.framework.server.http.bean.ActiveDev;

/**
 * Holds the PC the host app made the active Wi-Fi device; the HTTP handlers accept requests from
 * it only.
 */
public class DevConnManager {
    private static final DevConnManager sInstance = new DevConnManager();
    private volatile ActiveDev mActiveDev = null;

    public static DevConnManager getInstance() {
        return sInstance;
    }

    public ActiveDev getActiveDevice() {
        return mActiveDev;
    }

    public void setActiveDevice(String ip, String identity, String name) {
        mActiveDev = new ActiveDev(ip, identity, name);
    }

    public void clearActiveDevice() {
        mActiveDev = null;
    }
}
