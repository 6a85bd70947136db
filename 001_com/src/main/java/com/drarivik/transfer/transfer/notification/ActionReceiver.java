/*
 * Routes the app's transfer broadcasts to the TransferNotifier that registered this receiver. Each
 * action is matched by its literal string. For most actions the notifier's handler runs only while
 * isNetworkDisconnected() reports true; otherwise the transfer notification is cancelled instead.
 */
package com.drarivik.transfer.transfer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.transdata.request.TransdataHelper;

/**
 * 收到Intent的客户端
 *
 */
class ActionReceiver extends BroadcastReceiver {

	/**
	 * The notifier that created this receiver. Every handler call and cancel goes back to it, and
	 * the receiver keeps no state of its own.
	 */
	final TransferNotifier notifier ;
	
	ActionReceiver(TransferNotifier notifier) {
		this.notifier=notifier;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// The start-of-wait action, and the explicit cancel action further down, only clear the
		// notification while connected. When disconnected they leave it untouched.
		if ("com.drarivik.transfer.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER".equals(action)) {
			if (!notifier.isNetworkDisconnected()) {
				notifier.cancelNotification();
			}
		}else if("com.drarivik.transfer.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER".equals(action)){
			if (notifier.isNetworkDisconnected()) {
				notifier.handleAcceptFilesResponse(intent);
			}else{
				notifier.cancelNotification();
			}
		}else if ("com.drarivik.transfer.ACTION_TRANSFER_PROGRESS".equals(action)) {
			if (notifier.isNetworkDisconnected()) {
				notifier.handleTransferProgress(intent);
			}else{
				notifier.cancelNotification();
			}
		}else if("com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER".equals(action)){		
			if (notifier.isNetworkDisconnected()) {
				notifier.handleStopAcceptFiles(intent);
			}else{
				notifier.cancelNotification();
			}
		}else if("com.drarivik.transfer.ACTION_DISCONNECT_FOR_EXCEPTION".equals(action)){		
			if (notifier.isNetworkDisconnected()) {
				notifier.handleDisconnectForException(intent);
			}else{
				notifier.cancelNotification();
			}
		}else if ("com.drarivik.transfer.ACTION_TRANSFER_FINISH".equals(action)) {
			if (notifier.isNetworkDisconnected()) {
				notifier.handleTransferFinish(intent);
			}else{
				notifier.cancelNotification();
			}
		}else if ("com.drarivik.transfer.ACTION_CANCEL_TRANSFER_NOTIFICATION".equals(action)) {
			if (!notifier.isNetworkDisconnected()) {
				notifier.cancelNotification();
			}
		}else if ("com.drarivik.transfer.ACTION_NOTIFY_UNEXPORT_MEDIAS".equals(action)) {
			Logger.debug("NotificationHandler","TransferNotify.ACTION_NOTIFY_UNEXPORT_MEDIAS");
			if (notifier.isNetworkDisconnected()) {
				// An unexport notice is posted only if TransdataHelper still reports media to
				// export; otherwise nothing happens, even while disconnected.
				if (TransdataHelper.hasUnexportMedias()) {
					notifier.handleUnexportMedias(intent);
				}
			}else{
				notifier.cancelNotification();
			}
		}else if("com.drarivik.transfer.ACTION_NOTIFY_SERVER_ACCEPT_FILES".equals(action)) {
			if (notifier.isNetworkDisconnected()) {
				notifier.handleServerAcceptFiles(intent);
			}else{
				// Server-accept notices live under their own id, so this branch and the next one
				// cancel that notice rather than the transfer notification.
				notifier.cancelServerAcceptFilesNotification();
			}
		}else if("com.drarivik.transfer.ACTION_CANCEL_NOTIFY_SERVER_ACCEPT_FILES".equals(action)) {
			notifier.cancelServerAcceptFilesNotification();
		}
	}

}
