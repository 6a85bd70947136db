package com.drarivik.ShouJiKongService.root;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;

import com.drarivik.ShouJiKongService.cleanmaster.logic.root.OnRootListener;

import java.io.DataOutputStream;
import java.io.File;

/**
 * Runs commands as root through the su binary: tells whether the phone is rooted, asks for root,
 * removes a system app and installs a package.
 */
public final class CSuExec {
    private static final CSuExec instance = new CSuExec();
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static CSuExec getInstance() {
        return instance;
    }

    public boolean IsMobileRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** Asks su for root; reports ROOT_S or ROOT_F to the listener and returns whether it was had. */
    public boolean EnterRoot(OnRootListener listener, Context context) {
        boolean ok = IsMobileRoot() && runAsRoot("id");
        if (listener != null) listener.onRootListener(ok ? OnRootListener.ROOT_S : OnRootListener.ROOT_F);
        return ok;
    }

    /** Removes a system app (its update first when it is one); 0 on success, 1 on failure. */
    public int delSysApp(Context context, String packageName, boolean isSysUpdate)
            throws android.content.pm.PackageManager.NameNotFoundException {
        if (!IsMobileRoot()) return 1;
        String apk = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        boolean ok = isSysUpdate ? runAsRoot("pm uninstall " + packageName)
                : runAsRoot("mount -o remount,rw /system\nrm " + apk + "\npm uninstall " + packageName);
        return ok ? 0 : 1;
    }

    /** Installs the APK as root and reports 1 (succeeded) or a failure code to the observer. */
    public void installPackage(String path, IPackageInstallObserver observer, String packageName) {
        boolean ok = IsMobileRoot() && runAsRoot("pm install -r " + path);
        if (observer != null) {
            try {
                observer.packageInstalled(packageName, ok ? 1 : CSuExecUtil.OTHER_ERROR);
            } catch (Exception e) {
            }
        }
    }

    private static boolean runAsRoot(String command) {
        try {
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream out = new DataOutputStream(p.getOutputStream());
            out.writeBytes(command + "\nexit\n");
            out.flush();
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
