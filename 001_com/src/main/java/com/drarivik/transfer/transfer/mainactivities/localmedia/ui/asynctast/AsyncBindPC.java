/*
 * Runs the binding of a LAN device in the background: it saves the device as trusted with the
 * current time, reports the bind through StatReporter, and starts a strict connection in
 * background-auto mode. The task returns true as soon as the connection has been started, not when
 * it succeeds; the real outcome arrives later in the listener and is shown only as a Toast.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.asynctast;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Toast;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.common.stat.StatReporter;
import com.drarivik.transfer.core.bean.LanDeviceInfo;
import com.drarivik.transfer.transfer.connection.BooleanResultListener;
import com.drarivik.transfer.transfer.connection.ConnectMode;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;

public class AsyncBindPC extends AsyncTask<Void, Void, Boolean> {

    Context context = null;

    LanDeviceInfo info = null;

    public AsyncBindPC(Context context, LanDeviceInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        // Since info is declared as LanDeviceInfo, this check fails only when info is null; then
        // nothing is saved or connected and the task returns false.
        if (info instanceof LanDeviceInfo) {
            TrustDeviceProcessor.saveTrustDevice(context.getApplicationContext(), true,
                    info.getDeviceId(), info.getDeviceModel(), info.getDeviceName(), info.getIpAddress(), info.getPort(),
                    System.currentTimeMillis(), 604800L, 0,
                    2);

            StatReporter.reportBindResult(true, (info).getDeviceId(),
                    0, 8);
            ConnectionManager.getInstance().connectDeviceStrict(context, info.getDeviceId(),
                    info.getDeviceName(), info.getIpAddress(), info.getDeviceModel(), String.valueOf(info.getDeviceType()), info.getVersion(),
					ConnectMode.BG_AUTO,
                    new BooleanResultListener() {
                        @Override
                        public void onResult(boolean success) {
                            // No message is shown once the choose activity has set its finished
                            // flag.
                            if (!MediaChooseActivity.mFinished) {
                                final String message;
                                if (success) {
                                    // The success and failure templates from resources are filled
                                    // with the device name.
                                    message = String.format(context.getResources().getString(
                                     ResourceIds.connectSuccess), info.getDeviceName());
                                } else {
                                    message = String.format(context.getResources().getString(
                                        ResourceIds.connectFailed), info.getDeviceName());
                                }
                                // Posting to the main looper puts the Toast on the UI thread,
                                // whatever thread calls onResult; the application instance is used
                                // as the Toast context.
                                android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(KApplication.getInstance(), message, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
            result = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
}
