/*
 * Looks up the trust record for the last connected device on a background thread, then decides on
 * the UI thread whether to ask the user. A trusted device only gets its last connect time updated.
 * An untrusted one is prompted only once its popup interval has passed, and an unknown device is
 * always prompted. The activity used for the dialog comes from the first execute argument.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;

public class CheckTrustTask extends AsyncTask<Context, Void, TrustDeviceBean>{
	private final String logTag = "CheckTrustAsyncTask ";
	private Context context;
	private KSendFileActivity activity;
	private String identity;
	private long connectTime;
	private String fileName;

	public CheckTrustTask(Context context, String fileName, long connectTime) {
		this.context = context;
		// The device id is captured when the task is built, not when it runs.
		this.identity = TransferDevicePrefs.getLastDeviceId();
		this.connectTime = connectTime;
		this.fileName = fileName;
	}
	
	protected TrustDeviceBean loadTrust(Context... ctx){
		// Only a single argument sets activity, and with any other count no dialog can be shown.
		// The argument must be a KSendFileActivity or the cast throws.
		if(ctx != null && ctx.length == 1)
		{
			activity = (KSendFileActivity)ctx[0];
		}
		Logger.debug(logTag, "identity " + identity);
		
		return TrustDeviceProcessor.findByIdentity(context, identity);
	}
	
	protected void handleTrust(TrustDeviceBean bean){
		Logger.debug(logTag, "bean is null " + (bean!=null));
		if(bean != null){
			Logger.debug(logTag, "bean is bean.isTrust() " + bean.isTrust());
            if(bean.isTrust()){//信任连接
                //更新上次在线时间
                TrustDeviceProcessor.updateLastConnectTime(context, identity, connectTime);
            }else{//不信任连接
               // Example: lastDenyTime 1000 and interval 500 with connectTime 1600 gives 1500 <
               // 1600, so the dialog is shown; with connectTime 1400 it is not.
               Logger.debug(logTag, "bean is bean.getLastDenyTime() " + bean.getLastDenyTime()
            		   +" bean.getPopupIntervalTime() "+ bean.getPopupIntervalTime() + " connectTime = " + connectTime);
                //判断弹窗间隔时间是否超时
                if((bean.getLastDenyTime() + bean.getPopupIntervalTime()) < connectTime){
                	if(activity != null)
                	{
                		activity.showDlgTrust(fileName);
                	}
                }
            }
		}else{
			// With no stored record the device is new, so the trust dialog is shown
			// unconditionally.
			if(activity != null)
			{
				activity.showDlgTrust(fileName);
        	}
		}
	}
	
	@Override
	protected TrustDeviceBean doInBackground(Context... ctx) {
		return loadTrust(ctx);
	}

	@Override
	protected void onPostExecute(TrustDeviceBean result) {
		handleTrust(result);
	}

}
