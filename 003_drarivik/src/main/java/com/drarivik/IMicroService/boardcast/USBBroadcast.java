/*
 * A single receiver instance that calls usbDisconn on registered UsbListener objects when a
 * UMS_DISCONNECTED broadcast arrives. UMS_CONNECTED is only logged. The listener list is static
 * and is created by the private constructor when the class initializes its static instance, so the
 * list exists before any add or remove call. Action names are matched ignoring case.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.export_jar.usb.UsbListener;
import com.drarivik.export_jar.util2.AppLog;

import java.util.ArrayList;

public class USBBroadcast extends BroadcastReceiver {

    /**
     * Declared before instance, so this null initializer runs first and the list created by the
     * constructor is not overwritten.
     */
    private static ArrayList<UsbListener> listeners = null;

    private static USBBroadcast instance = new USBBroadcast();

    private USBBroadcast() {
        listeners = new ArrayList<UsbListener>();
    }

    public static USBBroadcast getInstance() {
        return instance;
    }

    /**
     * A listener already present, judged by equals, is not added again, so each one is called once
     * per disconnect.
     */
    public static void addListener(UsbListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    public static void removeListener(UsbListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.Logger.warn("USBBroadcast", "USB Onreceive!");

        if (intent == null) {
            return;
        }

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.UMS_DISCONNECTED")) {
            AppLog.Logger.warn("USBBroadcast", "USB DisConn!");
            for (UsbListener listener : listeners) {
                listener.usbDisconn();
            }

        }

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.UMS_CONNECTED")) {
            AppLog.Logger.warn("USBBroadcast", "USB Conn!");
        }

    }

}
