/*
 * Starts an upgrade check as soon as it is built: the constructor creates an UpgradeManager with
 * the given context and then calls its startCheck.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.content.Context;

public class ModuleEntry {

    private UpgradeManager mSelfUpgradeProcess = null;
    
    public ModuleEntry(Context context){
        checkUpgrade(context);
    }
    
    private void checkUpgrade(Context context) {
        if (mSelfUpgradeProcess == null) {
            mSelfUpgradeProcess = new UpgradeManager(context);
        }
        mSelfUpgradeProcess.startCheck();
    }
}
