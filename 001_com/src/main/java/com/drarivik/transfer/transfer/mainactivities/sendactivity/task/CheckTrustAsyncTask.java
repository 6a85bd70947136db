/*
 * Looks up, off the main thread, the stored trust record for the device identity saved in
 * preferences, then on the main thread decides what the connection needs. A trusted record only
 * gets its last connect time refreshed. An untrusted record whose deny interval has passed, or a
 * missing record, asks the activity passed to execute() to show the trust dialog for the online
 * name.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;

/**
 * @desc 查询设备是否信任
 */
public class CheckTrustAsyncTask extends AsyncTask<Context, Void, TrustDeviceBean> {
    private final String tag = "CheckTrustAsyncTask ";
    private String identity;
    private String deviceName;
    private Context context;
    private KSendFileActivity activity;
    private long connectTime;

    public CheckTrustAsyncTask(Context context, String onlineName, long connectTime) {
        this.context = context;
        // The identity is read once, when the task is built, so a later change in preferences does
        // not affect this lookup.
        identity = TransferDevicePreferences.getIdentity();
        this.connectTime = connectTime;
        this.deviceName = onlineName;
    }

    @Override
    protected TrustDeviceBean doInBackground(Context... params) {
        // The activity is taken only when exactly one argument is given; otherwise it stays null
        // and no dialog can be shown. An argument that is not a KSendFileActivity makes the cast
        // throw.
        if (null != params && 1 == params.length) {
            activity = (KSendFileActivity) params[0];
        }
        Logger.debug(tag, "identity " + identity);
        return TrustDeviceProcessor.findByIdentity(context, identity);
    }

    @Override
    protected void onPostExecute(TrustDeviceBean bean) {
        handleTrustBean(bean);
    }

    protected void handleTrustBean(TrustDeviceBean bean) {
        Logger.debug(tag, "bean is null " + (null != bean));
        if (null != bean) {
            Logger.debug(tag, "bean is bean.isTrust() " + bean.isTrust());
            if (bean.isTrust()) {
                // A trusted device never triggers a dialog; only its stored connect time moves
                // forward.
                TrustDeviceProcessor.updateLastConnectTime(context, identity, connectTime);
            } else {
                Logger.debug(tag, "bean is bean.getLastDenyTime() " + bean.getLastDenyTime() + " bean.getPopupIntervalTime() " + bean.getPopupIntervalTime()
                        + " connectTime = " + connectTime);
                // Strict comparison: with last deny 1000 and interval 500, a connect time of 1600
                // prompts again, while exactly 1500 does not.
                boolean isBeyondPopupTime = (bean.getLastDenyTime() + bean.getPopupIntervalTime() < connectTime);
                if (isBeyondPopupTime && (null != activity)) {
                    activity.showDlgTrust(deviceName);
                }
            }
        } else {
            // No stored record means the device has no saved decision, so the dialog is shown
            // whenever an activity is available.
            if (null != activity) {
                activity.showDlgTrust(deviceName);
            }
        }
    }
}
