/*
 * Walks the installed group and then the uninstalled group and calls openItemInfo on every item,
 * off the calling thread. A null group is skipped, and each list's size is read again on every
 * loop pass.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;

class ScanThread extends Thread {
    final ApkScanFragment fragment;

    ScanThread(ApkScanFragment apkscanfragment) {
        super();
        fragment = apkscanfragment;
    }

    @Override
    public void run() {
        super.run();
        int i = 0;
        if (fragment.installedGroup != null) {
            for (i = 0; i < fragment.installedGroup.getItems().size(); i++) {

                DetailBean2 item = fragment.installedGroup.getItems().get(i);
                fragment.openItemInfo(item);
            }

        }

        if (fragment.uninstalledGroup != null) {
            for (i = 0; i < fragment.uninstalledGroup.getItems().size(); i++) {
                DetailBean2 item = fragment.uninstalledGroup.getItems().get(i);
                fragment.openItemInfo(item);
            }

        }
    }
}
