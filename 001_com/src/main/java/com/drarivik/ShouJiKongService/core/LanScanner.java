/*
 * Holds the state for announcing this device on the LAN. The constructor takes the application
 * context and starts a ServerThread. buildDiscoveryMessage packs an index, the device id, the
 * manufacturer, fixed category and type strings, the Wi-Fi MAC and IP, and the port into a JSON
 * string. BroadcastSenderThread reads the portAvailable and port fields and sends this message
 * only after portAvailable becomes true.
 */
package com.drarivik.ShouJiKongService.core;

import android.content.Context;
import android.os.Build;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LanScanner {

    Context context = null;
    ScanMarker callbackTag = null;
    private BroadcastSenderThread sendThread = null;
    private ServerThread listenThread = null;

    public LanScanner() {
        context = KApplication.getInstance();
        listenThread = new ServerThread(this, (byte) 0);
        listenThread.start();
    }

    boolean portAvailable = false;
    int port = 8027;
    int localPort = 0;
    /**
     * A random value from 1 to 10,000,000 inclusive, fixed for each instance.
     */
    int randomNumber = (int) (1e7 * Math.random()) + 1;

    public final String buildDiscoveryMessage(int index) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("index", index);
            jsonObj.put("identity", DeviceInfo.getDeviceId(context));
            jsonObj.put("devName", Build.MANUFACTURER);
            jsonObj.put("devCategory", "phone");
            jsonObj.put("devType", "android");
            jsonObj.put("devModel", "");
            jsonObj.put("appVersion", "");
            jsonObj.put("kmqVersion", "1.1");
            jsonObj.put("mac", NetworkUtils.getWifiMacAddress(context));
            jsonObj.put("ip", NetworkUtils.getWifiIpAddress(context));
            jsonObj.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
