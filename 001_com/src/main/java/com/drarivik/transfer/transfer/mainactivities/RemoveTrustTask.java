/*
 * Removes one trusted device away from the UI thread. doInBackground forwards to removeTrust,
 * which deletes the record by id through TrustDeviceProcessor. When a row was deleted, it tells
 * PcServiceDispatcher that trust for that identity is now false. onPostExecute passes the Boolean
 * to showResult on the UI thread. showResult either drops the record from the adapter or shows a
 * failure toast.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.report.StatReporter;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

class RemoveTrustTask extends AsyncTask {

    final TrustDeviceAdapter adapter;
    private Context context = null;
    private TrustDeviceBean record = null;

    public RemoveTrustTask(TrustDeviceAdapter adapter, Context context, TrustDeviceBean record) {
        this.adapter = adapter;
        this.context = context;
        this.record = record;
    }

    protected Boolean removeTrust(Void... params) {

        // The instanceof test also rejects a null record, which then yields false.
        if (record instanceof TrustDeviceBean) {
            try {
                int n = TrustDeviceProcessor.deleteById(context, record.getId());
                if (n > 0) {
                    PcServiceDispatcher.getInstance().notifyTrustInfoChanged(record.getIdentity(), false);
                }
                // The unbind report is sent whether or not a row was deleted. An exception from
                // any call in this block is caught, and the method returns false.
                StatReporter.reportUnbind(record.getIdentity(), record.getFirstConnectTime());
                return n > 0;
            } catch (Exception e) {
            }
        }
        return false;
    }

    protected void showResult(Boolean result) {
        if (!result.booleanValue()) {
            Toast.makeText(context, StringRes.remove_trust_failed, Toast.LENGTH_SHORT).show();
        } else {
            adapter.removeById(record.getId());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast to Void[] holds because the confirm listener runs the task with new Void[0].
        return removeTrust((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }
}
