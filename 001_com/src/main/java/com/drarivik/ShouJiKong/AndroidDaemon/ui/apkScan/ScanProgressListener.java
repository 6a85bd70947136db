package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;

/**
 * ScanProgressSender posts each call to the fragment handler as what 1, 6 and 4.
 */
public interface ScanProgressListener {

    /**
     * when the curPath update
     */
    public void onPathUpdate(String curPath);

    /**
     * when one Item Found
     */
    public void onItemFound(DetailBean2 itemFound);

    /**
     * when the size changed
     */
    public void onSizeUpdate(long wasteSize);

}
