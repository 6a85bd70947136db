/*
 * Carries an app id, APK path, package name and a different-signature-upgrade flag to install code
 * through IInstallInfo. Only the flag can change after construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;

/**
 * 安装信息
 */
public class InstallInfo implements IInstallInfo {

    private static final long serialVersionUID = 2835707135671010554L;

    private int appId = 0;
    private String downloadPath = null;
    private String pkgName = null;
    private boolean diffSigUpgrade = false;

    /**
     * ApkInstaller passes diffSig true only for upgrades whose signature type is 1 or 2.
     */
    public InstallInfo(int appId, String downloadPath, String pkgName, boolean diffSig) {
        this.appId = appId;
        this.downloadPath = downloadPath;
        this.pkgName = pkgName;
        this.diffSigUpgrade = diffSig;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public String getDownloadPath() {
        return downloadPath;
    }

    @Override
    public String getPkgName() {
        return pkgName;
    }

    @Override
    public boolean isDiffSigUpgrade() {
        return diffSigUpgrade;
    }

    @Override
    public void setDiffSigUpgrade(boolean diffSigUpgrade) {
        this.diffSigUpgrade = diffSigUpgrade;
    }
}
