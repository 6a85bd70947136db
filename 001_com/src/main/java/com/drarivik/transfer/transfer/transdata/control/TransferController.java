/*
 * Turns the numeric transfer state codes reported through the shared TransferDataHelper into
 * dialogs, accept-files responses, wait broadcasts, LAN scan stops and StateMachine updates, all
 * tied to the one Activity given to the constructor. The listener registered in the constructor
 * and the prompt methods share the same dialog helper, so getNotifier hands out the instance both
 * of them use.
 */
package com.drarivik.transfer.transfer.transdata.control;

import android.app.Activity;

import com.drarivik.transfer.common.report.internal.StateMachine;
import com.drarivik.transfer.transfer.notification.TransferDialogHelper;
import com.drarivik.transfer.transfer.notification.TransferNotifier;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferStateListener;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferDataHelper;
import com.drarivik.transfer.transfer.transdata.lanscan.LanScanManager;

/**
 * 全局的传输控制类<br/>
 */
public class TransferController {
	TransferDialogHelper notifier;
	StateMachine flow;
	Activity activity;

	public TransferController(Activity activity) {
		this.activity = activity;
		notifier = new TransferDialogHelper();
		flow = new StateMachine();

		// 根据传输状态码更新对话框、通知和状态机
		TransferDataHelper.getInstance().setListener(new TransferStateListener() {
			@Override
			public void onStateChanged(int state_flag) {
				switch (state_flag) {
				// Codes 2 and 3 differ in the response flag: 2 sends false and sets machine state
				// 2, while 3 sends true, sets state 1 and also stops the LAN scan.
				case 2:
					notifier.showDialog(activity, 3);
					TransferNotifier.sendAcceptFilesResponse(activity,
							TransferDevicePreferences.getDeviceInfo(), false);
					flow.setState(2);
					break;
				case 3:
					TransferNotifier.sendAcceptFilesResponse(activity,
							TransferDevicePreferences.getDeviceInfo(), true);
					flow.setState(1);
					LanScanManager.getInstance().stopScan();
					break;
				case 4:
					// The wait broadcast and the scan stop run only when the user confirms dialog
					// 4, not when code 4 arrives.
					notifier.showDialog(activity, 4,
							new TransferCallback(){
						@Override
						public void onConfirm() {
							TransferNotifier.sendStartWaitBroadcast(activity, TransferDevicePreferences.getDeviceInfo());
							LanScanManager.getInstance().stopScan();
						}
					});
					break;
				case 5:
					// The state machine is reset before the wait broadcast is sent; the dialog's
					// confirm handler does nothing.
					flow.reset();
					TransferNotifier.sendStartWaitBroadcast(activity, TransferDevicePreferences.getDeviceInfo());
					notifier.showDialog(activity, 1, new TransferCallback(){
						@Override
						public void onConfirm() {
						}
					});	
					break;
				// Codes 6 to 9 only show a dialog, and any code without a case is ignored.
				case 6:
					notifier.showDialog(activity, 20);
					break;
				case 7:
					notifier.showDialog(activity, 21);
					break;
				case 8:
					notifier.showDialog(activity, 23);
					break;
				case 9:
					notifier.showDialog(activity, 24);
					break;
				}
			}
		});
	}
	
	public void showPrompt(final boolean nowifi){
		// The search screen calls it with false once the connection is made or failed: that hides it.
		if (!nowifi) {
			hidePrompt();
			return;
		}
		// Dialog type 11 is the one hidePrompt dismisses, so both numbers must stay equal.
		notifier.showDialog(activity, 11, new TransferCallback(){
			@Override
			public void onConfirm() {
			}
		}, true);
	}
	
	public void hidePrompt(){
		notifier.dismissType(11);
	}
	
	public TransferDialogHelper getNotifier(){
		return notifier;
	}
	
}
