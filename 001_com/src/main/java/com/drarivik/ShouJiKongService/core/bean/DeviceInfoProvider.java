package com.drarivik.ShouJiKongService.core.bean;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;

import java.io.IOException;
import java.net.Socket;

/**
 * Reads the device status (full or SD-state only) and sends it to the PC as a JSON packet
 * (16385) closed by an end header (20479).
 */
public final class DeviceInfoProvider {
    private static final String[] SD_STATES = {Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED,
            Environment.MEDIA_SHARED, Environment.MEDIA_BAD_REMOVAL, Environment.MEDIA_CHECKING,
            Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_NOFS, Environment.MEDIA_UNMOUNTABLE,
            Environment.MEDIA_UNMOUNTED};

    public static DeviceInfo load(Context context) throws IOException {
        DeviceInfo info = loadDefault();
        info.model = Build.MODEL;
        info.brand = Build.BRAND;
        info.systemVersion = Build.VERSION.RELEASE;
        info.serial = Build.SERIAL;
        long[] data = com.drarivik.ShouJiKongService.checksum.DeviceInfo.getSdSize(Environment.getDataDirectory().getPath());
        info.systemSize = data[0];
        info.systemFree = data[1];
        long[] sd = com.drarivik.ShouJiKongService.checksum.DeviceInfo.getSdSize(Environment.getExternalStorageDirectory().getPath());
        info.sdSize = sd[0];
        info.sdFree = sd[1];
        return info;
    }

    /** Only the state of the external storage: 0..8 in SD_STATES order, 9 for any other. */
    public static DeviceInfo loadDefault() throws IOException {
        DeviceInfo info = new DeviceInfo();
        String state = Environment.getExternalStorageState();
        info.sdState = 9;
        for (int i = 0; i < SD_STATES.length; i++) {
            if (SD_STATES[i].equals(state)) info.sdState = i;
        }
        return info;
    }

    public static void sendDeviceInfo(Socket socket, DeviceInfo info) throws IOException {
        SocketUtils.sendJson(socket, 16385, 20479, info == null ? null : info.toJson());
    }
}
