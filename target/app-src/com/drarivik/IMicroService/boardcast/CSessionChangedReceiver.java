package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.export_jar.session.SessionCallback;

import java.util.ArrayList;

/**
 * Relays "session_state" broadcasts ("create" or "close") to registered SessionCallback listeners.
 */
public class CSessionChangedReceiver extends BroadcastReceiver {

    private final ArrayList<SessionCallback> sessionListeners = new ArrayList();

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        String action = bundle.getString("session_state");
        if (action == null) {
            return;
        }

        // Copying under the lock lets callbacks add or remove listeners during dispatch without
        // holding the lock or disturbing the loop.
        final ArrayList<SessionCallback> listeners;
        synchronized (sessionListeners) {
            listeners = new ArrayList(sessionListeners);
        }

        // Any other state value is ignored.
        if (action.equals("create")) {
            dispatchSessionCreate(listeners);
        } else if (action.equals("close")) {
            dispatchSessionClose(listeners);
        }
    }

    private static void dispatchSessionCreate(final ArrayList<SessionCallback> listeners) {
        for (int i = 0; i < listeners.size(); i++) {
            SessionCallback cb = listeners.get(i);
            if (cb != null) {
                cb.onSessionCreate();
            }
        }

    }

    private static void dispatchSessionClose(final ArrayList<SessionCallback> listeners) {
        for (int i = 0; i < listeners.size(); i++) {
            SessionCallback cb = listeners.get(i);
            if (cb != null) {
                cb.onSessionClose();
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice and needs two
     * removals.
     */
    public final void addListener(SessionCallback listener) {
        if (listener != null) {
            synchronized (sessionListeners) {
                sessionListeners.add(listener);
            }
        }
    }

    public final void removeListener(SessionCallback listener) {
        if (listener != null) {
            synchronized (sessionListeners) {
                sessionListeners.remove(listener);
            }
        }
    }
}
