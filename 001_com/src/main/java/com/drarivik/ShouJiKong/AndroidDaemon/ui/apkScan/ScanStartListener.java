package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

/**
 * Runs when the first scan phase finishes: it reports stats, starts a ScanThread, then recomputes
 * the selected size, resets the clean list and switches the screen to the result state.
 */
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
        fragment.listView.setVisibility(View.INVISIBLE);
        fragment.cleanButton.setVisibility(View.VISIBLE);
        fragment.cleanButton.setText(StringRes.clean_text);
        fragment.showResultSummary();
    }
}
