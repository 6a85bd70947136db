/*
 * Routes three broadcasts to matching send-activity callbacks: Wi-Fi state changes, network state
 * changes, and the app's transfer-state change, which also passes its state value. Any other
 * action, or a null intent, does nothing.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;

public class WifiConnectionReceiver extends BroadcastReceiver {

	private KSendFileActivity ksendFileActivity;
	private final String TAG = "WifiConnectionReceiver";
	
	public WifiConnectionReceiver(KSendFileActivity tsFileActivity) {
		this.ksendFileActivity = tsFileActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				ksendFileActivity.wifiConnectionReceiveWifiStateChanged();
			} else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				ksendFileActivity.wifiConnectionReceiveNetworkStateChanged();
			} else if ("com.drarivik.transfer.ACTION_TRANSFER_STATE_CHANGE".equals(action)) {
				//状态
				int transfer_state = intent.getIntExtra("transfer_state", 0);
				// The state value is 0 when the broadcast omits the extra.
				ksendFileActivity.wifiConnectionReceiveTransferStateChanged(transfer_state);
			}
		}
	}

}
