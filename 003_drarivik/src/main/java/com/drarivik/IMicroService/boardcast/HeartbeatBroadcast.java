/*
 * Reacts to a broadcast carrying a boolean "conn" extra. It notifies each registered connection
 * listener of a connect or disconnect, then reports state 1 or 0 to the PC service dispatcher.
 * Listeners live in one static list shared by all instances. Before a connect is announced, the
 * list is sorted with HeartbeatComparator, so the call order depends on the listeners' classes
 * rather than the order they registered. A missing "conn" extra reads as false and is treated as a
 * disconnect.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.export_jar.framework.server.IClientConnEvent;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.pcservice.PcServiceDispatcher;

import java.util.Collections;
import java.util.LinkedList;

public class HeartbeatBroadcast extends BroadcastReceiver {

    private static LinkedList<IClientConnEvent> clients = new LinkedList<IClientConnEvent>();

    /**
     * An event already present, judged by equals, is skipped, so each listener is called once per
     * broadcast.
     */
    public static void addConnEvent(IClientConnEvent event) {
        if (!clients.contains(event)) {
            clients.add(event);
        }
    }

    public static void removeConnEvent(IClientConnEvent event) {
        clients.remove(event);
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        boolean mConn = bundle.getBoolean("conn");
        if (mConn) {

            Collections.sort(clients, new HeartbeatComparator(this));

            for (int i = 0; i < clients.size(); i++) {
                clients.get(i).E_ClinetConn();
            }
            // Listeners are notified before the dispatcher, in both the connect and the disconnect
            // branch.
            PcServiceDispatcher.getInstance().onConnectStateChange(1);
            AppLog.Logger.debug("HeartbeatBroadcast", "client connection!");
        } else {
            for (int i = 0; i < clients.size(); i++) {
                clients.get(i).E_ClinetDisconn();
            }

            PcServiceDispatcher.getInstance().onConnectStateChange(0);
            AppLog.Logger.debug("HeartbeatBroadcast", "client disconnection!");
        }
    }

}
