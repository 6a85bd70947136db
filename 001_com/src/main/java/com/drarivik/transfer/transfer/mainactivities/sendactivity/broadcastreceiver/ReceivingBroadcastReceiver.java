/*
 * Forwards transfer-service broadcasts to the send activity. Update broadcasts carry per-file
 * progress and a speed, and a negative speed is replaced by the last non-negative one. Finished
 * broadcasts pass the summary only when state is 0, then always trigger the activity's
 * send-handler hook.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;

public class ReceivingBroadcastReceiver extends BroadcastReceiver {

	private KSendFileActivity kSendFileActivity = null;
	/**
	 * Last non-negative speed seen; it starts at 0, so a negative first update reports 0.
	 */
	private long lastSpeed = 0;
	private int mFileDone = 0;
	private long mSpeed = 0;
	
	public ReceivingBroadcastReceiver(KSendFileActivity sendFileActivity) {
		this.kSendFileActivity = sendFileActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.drarivik.transfer.KTransferService.UPDATE")) {// 更新进度
			int currentIndex = intent.getIntExtra("currentIndex", 0);
			mFileDone = intent.getIntExtra("fileDone", 0);
			int fileTotal = intent.getIntExtra("fileTotal", 0);
			int progress = intent.getIntExtra("progress", 0);
			mSpeed = intent.getLongExtra("speed", 0);
			// Example: updates with speed 500 then -1 both report 500 to the activity.
			if(mSpeed >=0){
				lastSpeed = mSpeed;
			} else {
				mSpeed = lastSpeed;
			}
			
			kSendFileActivity.receiveTransferUpdate(mFileDone, fileTotal, mSpeed, progress, currentIndex);
		}else if(action.equals("com.drarivik.transfer.KTransferService.FINISHED")) {// 传输完成
			int state = intent.getIntExtra("state", 0);
			int numOfTotal = 0;
			if(state == 0) {
				String devName = intent.getStringExtra("devName");
				int numOfDone = intent.getIntExtra("numOfDone", 0);
				numOfTotal = intent.getIntExtra("numOfTotal", 0);
				long costTime = intent.getLongExtra("costTime", 0);
				long transferedBytes = intent.getLongExtra("transferedBytes", 0);	
				kSendFileActivity.receiveTransferFinished(devName, numOfDone, numOfTotal, transferedBytes, costTime);
			} 
			
			// Runs for every finished broadcast, whatever its state.
			kSendFileActivity.receiveTransferFinishedSendHandler();
		}
	}

}
