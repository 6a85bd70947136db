package com.drarivik.export_jar.dsm.backup.utils;

/**
 * Told whether the user made the requested app the default SMS app.
 */
public interface RevertResultListener {
    void onResult(KitKatRevertSmsHelper.Result result);
}
