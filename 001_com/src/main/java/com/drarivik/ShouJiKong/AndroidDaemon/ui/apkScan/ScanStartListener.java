package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class ScanStartListener implements ScanFinishListener {
    final ApkScanFragment fragment;

    ScanStartListener(ApkScanFragment apkscanfragment) {
        fragment = apkscanfragment;
    }

    @Override
    public void onFinished() {
        fragment.reportCleanStats();
        (new ScanThread(fragment)).start();
        fragment.computeSelectedSize();
        fragment.resetCleanList();
        fragment.scanDone = true;
        // 4 is View.INVISIBLE and 0 is View.VISIBLE.
        fragment.listView.setVisibility(4);
        fragment.cleanButton.setVisibility(0);
        fragment.cleanButton.setText(StringRes.clean_text);
        fragment.showResultSummary();
    }
}
