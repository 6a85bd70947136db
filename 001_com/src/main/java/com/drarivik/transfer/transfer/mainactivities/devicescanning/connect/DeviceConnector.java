/*
 * Starts a connection to a scanned device. connect validates the device and stores its alias as
 * the local address. It then passes the device's id, display name, alias, kind and, for LAN
 * devices, user name and UUID to ConnectionManager. The manager's boolean result is turned into
 * the matching ConnectCallback call.
 */
package com.drarivik.transfer.transfer.mainactivities.devicescanning.connect;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.core.bean.DeviceInfo;
import com.drarivik.transfer.core.bean.LanDeviceInfo;
import com.drarivik.transfer.transfer.connection.BooleanResultListener;
import com.drarivik.transfer.transfer.connection.ConnectMode;
import com.drarivik.transfer.transfer.connection.ConnectionManager;

public class DeviceConnector {
    /**
     * Returns without calling the listener when deviceInfo is null or its alias (address) is empty.
     */
    public static void connect(Context context, DeviceInfo deviceInfo, boolean isAutoConnect, ConnectCallback listener) {

        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getAlias())) {
            return;
        }

        // The alias is stored as the application's local address before connecting.
        KApplication.getInstance().setLocalAddress(deviceInfo.getAlias());

        // Only a LanDeviceInfo supplies a user name and UUID. For any other DeviceInfo, both are
        // passed as empty strings.
        LanDeviceInfo lanDeviceInfo = (deviceInfo instanceof LanDeviceInfo)
                ? (LanDeviceInfo) deviceInfo : null;

        // isAutoConnect selects ConnectMode.FG_AUTO; otherwise FG_MANUAL is used.
        ConnectionManager.getInstance().connectDevice(
                context,
                deviceInfo.getDeviceId(),
                deviceInfo.getDisplayName(false),
                deviceInfo.getAlias(),
                (null != lanDeviceInfo) ? lanDeviceInfo.getUserName() : "",
                deviceInfo.getKind(),
                (null != lanDeviceInfo) ? lanDeviceInfo.getUuid() : "",
                isAutoConnect ? ConnectMode.FG_AUTO : ConnectMode.FG_MANUAL,
                new BooleanResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        // The listener is not checked for null. A null callback therefore fails
                        // only when the result arrives, not when connect is called.
                        if (result) {
                            listener.onDeviceConnected(deviceInfo);
                        } else {
                            listener.onDeviceConnectFailed(deviceInfo);
                        }
                    }
                }
        );
    }
}
