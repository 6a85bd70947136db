package com.drarivik.ShouJiKongService.selfupgrade;

import android.content.Context;

public class ModuleEntry {

    private UpgradeProcess mSelfUpgradeProcess = null;
    
    public ModuleEntry(Context context){
        checkUpgrade(context);
    }
    
    private void checkUpgrade(Context context) {
        if (mSelfUpgradeProcess == null) {
            mSelfUpgradeProcess = new UpgradeProcess(context);
        }
        mSelfUpgradeProcess.start();
    }
}
