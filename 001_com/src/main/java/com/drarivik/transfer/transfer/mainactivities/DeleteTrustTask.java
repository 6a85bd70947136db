/*
 * Deletes one trusted-device record off the main thread and then updates the list. doInBackground
 * deletes the record by id through TrustDeviceProcessor, notifies the PC service and reports the
 * unbind. handleResult then runs on the main thread and either shows a failure toast or drops the
 * row from the owning adapter.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.common.stat.StatReporter;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;

class DeleteTrustTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Adapter whose in-memory list is trimmed after a successful delete; handleResult calls its
     * removeById with the same record id.
     */
    final TrustDeviceAdapter owner;
    private Context context = null;
    private TrustDeviceBean record = null;

    public DeleteTrustTask(TrustDeviceAdapter owner, Context context, TrustDeviceBean record) {
        this.owner = owner;
        this.context = context;
        this.record = record;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        // The instanceof test also rejects a null record, so such a task returns false and shows
        // the failure toast.
        if (record instanceof TrustDeviceBean) {
            try {
                int deleteCount = TrustDeviceProcessor.deleteById(context, record.getId());
                // The trust-changed notification fires only when at least one row was deleted.
                if (deleteCount > 0) {
                    // notify trust info changed
                    PcServiceDispatcher.getInstance().notifyTrustInfoChanged(record.getIdentity(),
                            false);
                }
                // The unbind is reported even when zero rows were deleted; an exception from any
                // call in this block skips the remaining steps and leaves ret false.
                StatReporter.reportRemoveBind(record.getIdentity(), record.getFirstConnectTime());
                ret = deleteCount > 0;
            }
            catch (Exception e) {
                // EMPTY!
            }
        }

        return ret;
    }

    /**
     * AsyncTask calls this on the main thread once doInBackground returns, which is why the toast
     * and the adapter update happen here.
     */
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * Handle the background task result in the main thread.
     * 
     * @param result
     *            background task result
     */
    protected void handleResult(final Boolean result) {
        // result is the autoboxed ret, so it is never null here; false covers both zero deleted
        // rows and a caught exception.
        if (!result) {
            // delete failed
            Toast.makeText(context, ResourceIds.deleteTrustFailed, Toast.LENGTH_SHORT).show();
        }
        else {
            // delete successfully
            owner.removeById(record.getId());
        }
    }
}
