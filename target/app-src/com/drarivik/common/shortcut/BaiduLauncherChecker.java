package com.drarivik.common.shortcut;

import android.content.Context;

final class BaiduLauncherChecker extends LauncherShortcutChecker {
    private static final String PACKAGE_LAUNCHER_BAIDU = "com.baidu.launcher";

    public BaiduLauncherChecker() {
        super(PACKAGE_LAUNCHER_BAIDU);
    }

    /**
     * Uses a fixed authority instead of scanning the package's providers.
     */
    @Override
    protected final String findProviderAuthority(Context context, String launcherPackageName) {
        return "com.baidu.launcher";
    }
}
