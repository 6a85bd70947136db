package com.drarivik.ShouJiKongService.share;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result of a share to QQ or Qzone: tells the user when the share failed.
 */
public class QQShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
        Toast.makeText(DaemonApplication.mContext, StringRes.qq_share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
    }
}
