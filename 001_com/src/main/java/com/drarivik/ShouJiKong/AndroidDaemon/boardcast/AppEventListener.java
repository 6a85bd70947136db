package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

/**
 * Told of an app installed, replaced or removed (the package broadcast's action and the package).
 */
public interface AppEventListener {
    void onAppEvent(String action, String pkgName);
}
