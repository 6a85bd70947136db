package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

/**
 * How the upgrade component has the host check installed APKs' MD5s and collects the results.
 */
public interface IApkCheckMd5Callback {
    void requestApkMd5Check(Object localBean, boolean isRequest);

    void isOverDone();

    void addToSysList(Object bean);

    void allFinished();
}
