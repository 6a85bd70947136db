package com.drarivik.root.core;

import android.content.pm.IPackageInstallObserver;

/**
 * Stand-in for the root SDK's feature switch (com.drarivik.root, not available): the silent
 * install and uninstall it offers work once root was granted, installing with "pm install -r".
 */
public class FeatureSwitch {

    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return RootChecker.isRooted();
    }

    /** Silent uninstall is offered where root can be had (asked for when not yet granted). */
    public boolean isAutoUninstallEnabled() {
        return RootChecker.canRoot();
    }

    /**
     * Installs the file silently; the observer hears 1 (install succeeded) or -1 with the
     * installer package name given. False where root cannot be had; su itself remembers a grant
     * of an earlier run and refuses when there is none.
     */
    public boolean installPackage(String filePath, IPackageInstallObserver observer, String installerPackage) {
        if (!RootChecker.canRoot()) {
            return false;
        }
        int res = RootChecker.execCommand("pm install -r '" + filePath.replace("'", "'\\''") + "'");
        if (observer != null) {
            try {
                observer.packageInstalled(installerPackage, res == 1 ? 1 : -1);
            } catch (Exception e) {
                return false;
            }
        }
        return res == 1;
    }
}
