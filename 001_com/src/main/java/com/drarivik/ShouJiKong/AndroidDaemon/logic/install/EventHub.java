/*
 * Process-wide hub that holds a single pending string and broadcasts it to registered
 * EventListener objects. completePending broadcasts only when the given string equals the pending
 * value, so setPending must be called first. The listener list is static and shared by all
 * instances, and equals-based checks keep duplicates out of it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.text.TextUtils;

import java.util.ArrayList;

public class EventHub {
    private static EventHub instance = null;
    private static ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    /**
     * Marked volatile so a value set on one thread is visible to completePending on another; only
     * one value is held, and each setPending replaces the last.
     */
    private volatile String pendingResult = null;

    public static EventHub getInstance() {
        synchronized (EventHub.class) {
            if (instance == null) {
                instance = new EventHub();
            }
        }
        return instance;
    }

    // Notifies listeners only when the value matches the pending one, then clears it.
    public void completePending(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            if (pkg.equals(pendingResult)) {
                notifyListeners(pkg);
                pendingResult = null;
            }
        }
    }

    public void setPending(String resultUrl) {
        pendingResult = resultUrl;
    }

    public void addListener(EventListener eventListener) {
        if (!listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    public void removeListener(EventListener eventListener) {
        if (listeners.contains(eventListener)) {
            listeners.remove(eventListener);
        }

    }

    public void notifyListeners(String resultUrl) {
        // Iterates over a copy, so a listener may add or remove listeners from onEvent without
        // disturbing this loop.
        ArrayList<EventListener> snapshot = new ArrayList<EventListener>(listeners);
        int size = snapshot.size();
        for (int i = 0; i < size; i++) {
            EventListener l = snapshot.get(i);
            if (null != l) {
                l.onEvent(resultUrl);
            }
        }
    }
}
