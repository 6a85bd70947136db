/*
 * Supplies the cloud config library, through CloudConfigSource, with the app version name read
 * from the application context and a custom code from DeviceInfo; the extra param and tag are
 * always empty strings.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.promo;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.stat.DeviceInfo;
import com.drarivik.cloudconfig.source.CloudConfigSource;

public class DeviceInfoProvider implements CloudConfigSource {
    @Override
    public String getVersionName() {
        return DeviceInfo.getVersionName(DaemonApplication.mContext);
    }

    @Override
    public String getExtraParam() {
        return "";
    }

    @Override
    public String getExtraTag() {
        return "";
    }

    @Override
    public String getCustomCode() {
        return DeviceInfo.getCustomCode();
    }
}
