/*
 * Saves the user's trust decision for the device currently described in preferences. It reads the
 * device details, counts how many times the user has been asked, reports that count, and then
 * writes the record through TrustDeviceProcessor. If at least one row is written, it tells the PC
 * service dispatcher that the trust info changed. It returns the number of rows written, or -1 on
 * error.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.transfer.common.report.StatReporter;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;

/**
 * @desc 设置设备是否信任
 */
public class SetTrustAsyncTask extends AsyncTask<Void, Void, Long> {
    private final String tag = "SetTrustAsyncTask";
    private Context context;
    private boolean trust;
    private long connectTime;

    public SetTrustAsyncTask(Context context, long connectTime, boolean trust) {
        this.context = context;
        this.connectTime = connectTime;
        this.trust = trust;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return saveTrust();
    }

    protected Long saveTrust() {
        String deviceId = TransferDevicePreferences.getIdentity();
        String deviceName = TransferDevicePreferences.getDeviceName();
        String ip = TransferDevicePreferences.getIp();
        String pin = TransferDevicePreferences.getPin();
        String onlineName = TransferDevicePreferences.getOnlineName();
        long result = -1;

        TrustDeviceBean yBean = TrustDeviceProcessor.findByIdentity(context, deviceId);
        // The count starts at 1 for a device with no record; a record with popupAskTimes 2 gives
        // 3.
        int usedTimes = 1;
        if (null != yBean) {
            usedTimes = yBean.getPopupAskTimes() + 1;
        }
        //统计
        StatReporter.reportBindResult(trust, deviceId, usedTimes, 1);
        // The report above is sent before this write, so it goes out even if the save then fails.
        try {
            result = TrustDeviceProcessor.bindTrustDevice(context, trust, deviceId, deviceName, ip, pin, onlineName, connectTime, 604800L, usedTimes, 2);

            Logger.debug(tag, "bind rows " + result + " result " + ((result > 0) ? "successed" : "failed"));
        } catch (Exception e) {
            // Any exception is treated as a failed bind, so the dispatcher is not notified.
            result = -1;
            Logger.debug(tag, "bind error " + e.toString());
        }
        // The notification passes true in every case, whether the stored decision is trust or
        // deny.
        if (result >= 1) {
            PcServiceDispatcher.getInstance().notifyTrustInfoChanged(deviceId, true);
        }

        return result;
    }
}
