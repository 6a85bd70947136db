package com.drarivik.root.core;

import java.io.File;

/**
 * Stand-in for the root SDK's checker (com.drarivik.root, not available): finds an su binary on
 * the device, asks it for root ("su -c id") and runs shell commands through it. The setting
 * "sjk.root.su" names the su program to use instead (a test's stand-in for a rooted device);
 * without it and without an su binary the device has no root.
 */
public class RootChecker {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/vendor/bin/"};
    private static final RootChecker INSTANCE = new RootChecker();

    private static volatile String su;
    private static volatile boolean suFound;
    private static volatile boolean probed;
    private static volatile boolean granted;
    private static volatile boolean denied;

    public static RootChecker getInstance() {
        return INSTANCE;
    }

    /** Looks again for an su binary. */
    public static void refresh() {
        String found = System.getProperty("sjk.root.su");
        for (int i = 0; found == null && i < SU_DIRS.length; i++) {
            if (new File(SU_DIRS[i] + "su").exists()) {
                found = SU_DIRS[i] + "su";
            }
        }
        su = found;
        suFound = found != null && new File(found).exists();
        probed = true;
    }

    public static void init() {
        if (!probed) {
            refresh();
        }
    }

    /** Whether the device has an su binary, so root can be asked for. */
    public static boolean canRoot() {
        init();
        return suFound;
    }

    public static boolean isSupported() {
        return canRoot();
    }

    public static boolean isRootSupported() {
        return canRoot();
    }

    public static boolean isRootAvailable() {
        return canRoot();
    }

    public static boolean hasRootService() {
        return canRoot() && granted;
    }

    /** Whether root was granted to this app. */
    public static boolean isRooted() {
        return granted;
    }

    public static boolean hasRootAccess() {
        return granted;
    }

    public static boolean isRootGranted() {
        return granted;
    }

    public boolean isRoot() {
        return granted;
    }

    public boolean isRootDenied() {
        return denied || !canRoot();
    }

    /** Runs a command through su; 1 when it exits with 0, else 0. */
    public static int execCommand(String command) {
        if (!canRoot()) {
            return 0;
        }
        try {
            Process p = Runtime.getRuntime().exec(new String[] {su, "-c", command.trim()});
            return p.waitFor() == 0 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        } 
    }

    /** Asks su for root on a background thread and tells the listener 0 (granted) or 1. */
    public void requestRoot(final RootListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                granted = execCommand("id") == 1;
                denied = !granted;
                if (listener != null) {
                    listener.onRootListener(granted ? 0 : 1);
                }
            }
        }, "root-request").start();
    }

    /**
     * Tries each way of getting root (here: su) on a background thread: onNoAvailableMethod when
     * the device has none, else onTryAllMethodFinished with whether it gave root.
     */
    public void checkRoot(final RootListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!canRoot()) {
                    if (listener != null) {
                        listener.onNoAvailableMethod();
                    }
                    return;
                }
                granted = execCommand("id") == 1;
                denied = !granted;
                if (listener != null) {
                    listener.onTryAllMethodFinished(granted);
                }
            }
        }, "root-check").start();
    }
}
