/*
 * Maps transfer request states from TransferDataHelper to dialogs, messages sent to the peer and
 * report actions for one activity. The constructor registers the state listener, and each numbered
 * state shows a dialog by id. States 4 and 5 attach cancel handlers that notify the peer,
 * broadcast the wait-sending flag as false and cancel the request. showConfirmDialog opens dialog
 * 11 and cancelNotification closes it.
 */
package com.drarivik.transfer.transfer.transdata.notify;

import android.app.Activity;

import com.drarivik.transfer.common.fastpass.report.WaitDialogReport;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.notification.DialogListenerAdapter;
import com.drarivik.transfer.transfer.notification.NotificationDialogManager;
import com.drarivik.transfer.transfer.notification.NotificationSender;
import com.drarivik.transfer.transfer.transdata.lanscan.LanScanManager;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferDataHelper;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferStateListener;

public class TransferNotifier {

	Activity activity;
	NotificationDialogManager notifier;
	WaitDialogReport progress;

	public TransferNotifier(final Activity activity) {
		this.activity = activity;
		notifier = new NotificationDialogManager();
		progress = new WaitDialogReport();

		TransferDataHelper.getInstance().setListener(new TransferStateListener() {
			@Override
			public void onStateChanged(int newState) {

				switch (newState) {

				case 2:
					notifier.show(activity, 3);

					// Tells the peer the files were not accepted, using the last stored device
					// name.
					NotificationSender.sendIsAcceptFilesResponse(activity,
							TransferDevicePrefs.getLastDeviceName(), false);

					// Report action 2 marks this outcome; the accepted path reports 1, and the two
					// cancel paths of state 5 report 3 and 4.
					progress.reportAction(2);

					break;

				case 3:
					// The peer allows the files and the send screen opens: the prompt showing here
					// (showConfirmDialog's, or the wait of state 5) closes.
					notifier.dismiss();

					NotificationSender.sendIsAcceptFilesResponse(activity,
							TransferDevicePrefs.getLastDeviceName(), true);

					progress.reportAction(1);

					// Stops the LAN scan thread once the transfer goes ahead.
					LanScanManager.getInstance().stopScan();
					break;

				case 4:
					// The positive button and the back press run the same cancel steps.
					notifier.show(activity, 4, new DialogListenerAdapter() {

						@Override
						public void onPositiveButtonClick() {
							NotificationSender.sendCancelTransferNotification(activity);
							KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(activity, false);

							TransferDataHelper.getInstance().cancelRequest();
						}

						@Override
						public void onBackPressed() {
							NotificationSender.sendCancelTransferNotification(activity);
							KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(activity, false);

							TransferDataHelper.getInstance().cancelRequest();
						}

					});

					break;

				case 5:
					// The wait report starts before the dialog shows, so its handlers can then
					// report action 3 or 4.
					progress.startShowWaitDialog();
					NotificationSender.sendStartTransferWait(activity, TransferDevicePrefs.getLastDeviceName());
					notifier.show(activity, 1, new DialogListenerAdapter() {

						@Override
						public void onPositiveButtonClick() {
							NotificationSender.sendCancelTransferNotification(activity);
							progress.reportAction(3);
							KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(activity, false);
							TransferDataHelper.getInstance().cancelRequest();
						}
						
						@Override
						public void onBackPressed() {
							NotificationSender.sendCancelTransferNotification(activity);
							progress.reportAction(4);
							KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(activity, false);
							TransferDataHelper.getInstance().cancelRequest();
						}
					});
					break;

				case 6:
					// States 6 to 9 only show a dialog, with ids 20, 21, 23 and 24.
					notifier.show(activity, 20);
					break;

				case 7:
					notifier.show(activity, 21);
					break;

				case 8:
					notifier.show(activity, 23);
					break;

				case 9:
					notifier.show(activity, 24);
					break;
				}
			}

		});

	}

	public void showConfirmDialog(final boolean finish) {
		// Only a back press cancels here; when finish is set, it also closes the activity
		// afterwards.
		notifier.show(activity, 11, new DialogListenerAdapter() {

			@Override
			public void onBackPressed() {
				NotificationSender.sendCancelTransferNotification(activity);
				KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(activity, false);
				TransferDataHelper.getInstance().cancelRequest();
				if (finish) {
					activity.finish();
				}
			}

		}, true);
	}

	public void cancelNotification() {
		// Closes only the dialog that showConfirmDialog opens.
		notifier.dismiss(11);
	}

	public NotificationDialogManager getNotifier() {
		return notifier;
	}

}
