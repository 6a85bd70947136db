/*
 * Static holder whose init and log bodies return immediately, so calling them has no effect. The
 * other members are native declarations with no Java body. They must be bound through JNI before
 * any call, or the call throws UnsatisfiedLinkError.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.db;

import java.util.List;

public class PcStaticMethods {
    public static void init() {
        return;
    }

    public static void log(String tag, String message) {
        return;
    }

    public static native void a(String packageName, int category,
                                IProgressCtrl progress, long[] value,
                                List<String> classList);

    public static native boolean a(String path, int type,
                                   IProgressCtrl progress,
                                   List<String> classList, List<String> rclist);

    public static native String b(String packageName);

    public static native void b(String pkgName, int type, IProgressCtrl ctrl,
                                long[] value, List<String> classList);

}
