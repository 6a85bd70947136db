/*
 * Records the user's trust decision for the last connected device. It reads the device details
 * from TransferDevicePrefs, counts how often the user was asked and reports the result through
 * StatReporter. It then saves the record through TrustDeviceProcessor and notifies
 * PcServiceDispatcher on success. The saved row count, or -1 on failure, is the task result.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.transfer.common.stat.StatReporter;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;

public class SetTrustTask extends AsyncTask<Void, Void, Long>{
	private final String logTag = "SetTrustAsyncTask";
	private Context context;
	private boolean trusted;
	private long connectTime;
	
	public SetTrustTask(Context context,long connectTime,boolean trusted) {
		this.context = context;
		this.connectTime= connectTime;
		this.trusted = trusted;
	}
	
	protected Long saveTrust(Void... vs)
	{
		String identity = TransferDevicePrefs.getLastDeviceId();
		String mac = TransferDevicePrefs.getLastDeviceMac();
		String deviceName = TransferDevicePrefs.getLastDeviceName();
		String category = TransferDevicePrefs.getLastDeviceCategory();
		String model = TransferDevicePrefs.getLastDeviceModel();
		TrustDeviceBean bean = TrustDeviceProcessor.findByIdentity(context, identity);
		// Example: the first decision gives 1, and a stored record with 2 asks gives 3.
		int popupAskTimes = 1;
		if(bean != null)
		{
			popupAskTimes = bean.getPopupAskTimes() + 1;
		}
		// The report is sent before the save, so it goes out even when saving fails.
		StatReporter.reportBindResult(trusted, identity, popupAskTimes, 1);

		
		long rows = -1;
		try
		{
			rows = TrustDeviceProcessor.saveTrustDevice(context, trusted, identity, mac, deviceName, category, model, connectTime, 
																604800L, popupAskTimes, 2);
			Logger.debug(logTag, "bind rows " + rows +" result " + (rows>0?"successed":"failed"));
		}
		catch (Exception e) 
		{
			// -1 marks a failed save, so the notification below is skipped.
			rows = -1;
			Logger.debug(logTag, "bind error " + e.toString());
		}
		// Only a positive row count notifies listeners; 0 or -1 leave them unchanged.
		if(rows >= 1)
		{
			PcServiceDispatcher.getInstance().notifyTrustInfoChanged(identity, true);
		}
		return rows;
	}

	@Override
	protected Long doInBackground(Void... params) {
		return saveTrust(params);
	}

}
