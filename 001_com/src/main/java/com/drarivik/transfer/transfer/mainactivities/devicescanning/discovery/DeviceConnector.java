/*
 * Starts a foreground connection to a discovered device through ConnectionManager and turns its
 * boolean result into a ConnectCallback call.
 */
package com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.core.bean.DeviceInfo;
import com.drarivik.transfer.core.bean.LanDeviceInfo;
import com.drarivik.transfer.transfer.connection.ConnectMode;
import com.drarivik.transfer.transfer.connection.ConnectionManager;

public class DeviceConnector {
    /**
     * connect to remote device
     * 
     * @param context
     * @param device
     */
    public static void connect(Context context, final DeviceInfo device, final boolean isAuto, final ConnectCallback listener) {
        // A null device or an empty alias returns without calling the listener, so the caller gets
        // no callback at all.
        if (device == null || TextUtils.isEmpty(device.getAlias())) {
            return;
        }
        // The alias is handed to KApplication.setLocalAddress before connecting, and is passed
        // again as a connectDevice argument.
        KApplication.getInstance().setLocalAddress(device.getAlias());
        LanDeviceInfo d = null;
        if (device instanceof LanDeviceInfo) {
            d = (LanDeviceInfo) device;
        }
        // Devices that are not LanDeviceInfo pass empty strings for tag and version; isAuto
        // selects FG_AUTO, otherwise FG_MANUAL.
        ConnectionManager.getInstance().connectDevice(context, device.getDeviceId(), device.getDisplayName(false),
                device.getAlias(), d != null ? d.getTag() : "", device.getKind(), d != null ? d.getVersion() : "",
                isAuto ? ConnectMode.FG_AUTO : ConnectMode.FG_MANUAL,
                new com.drarivik.transfer.transfer.connection.BooleanResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        // true reports onConnected and false reports onConnectFailed, each with
                        // the original device.
                        if (result) {
                            listener.onConnected(device);
                        }
                        else {
                            listener.onConnectFailed(device);
                        }
                    }
                });
    }
}
