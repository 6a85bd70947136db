package com.drarivik.ShouJiKongService.server.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.mina.core.session.IoSession;

public final class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    private volatile boolean connected = false;

    private final char[] lock = new char[1];   //线程  同步锁对象
    private int sessionCount = 0;   //连接数量

    public static SessionTracker getInstance() {
        return instance;
    }

    public final boolean isConnected(){
        return connected;
    }

    public final void onSessionOpened(Context context, IoSession session) {
        if ((context == null) || (session == null)) {
            return;
        }

        synchronized (lock) {
            if (sessionCount < 0) {
                sessionCount = 0;
            }

            if (sessionCount == 0) {
                //BroadCast
                Intent intent = new Intent("com.drarivik.ShouJiKongService.action.SESSION_CHANGED");
                Bundle bundle = new Bundle();
                bundle.putString("session_state", "create");
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }

            connected = true;
            sessionCount++;
        }
    }

    public final void onSessionClosed(Context context, IoSession session) {
        if ((context == null) || (session == null)) {
            return;
        }

        synchronized (lock) {
            --sessionCount;
            if (sessionCount < 0) {
                sessionCount = 0;
            }

            if (sessionCount == 0) {
                connected = false;
                //BroadCast
                Intent intent = new Intent("com.drarivik.ShouJiKongService.action.SESSION_CHANGED");
                Bundle bundle = new Bundle();
                bundle.putString("session_state", "close");
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        }
    }
}
