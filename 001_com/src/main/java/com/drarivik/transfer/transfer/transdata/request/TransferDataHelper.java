/*
 * Process-wide singleton that turns the current TransferData selection into a send request, and
 * opens the receive screen when a server connection exists. A caller stores the selection with
 * setSelection, and optionally a SendStateListener, then calls requestSendFile. That method passes
 * the six per-type counts, the thumbnail path and the total size to one TransferHandler, together
 * with a SendStateCallback bound to this helper and the selection. It then records counts and the
 * request time in SettingsManager. cancelSend forwards to the same handler, and launchReceiveUi
 * does not touch the send path.
 */
package com.drarivik.transfer.transfer.transdata.request;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.report.internal.SettingsManager;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.ServiceTransferActivity;
import com.drarivik.transfer.transfer.notification.TransferDialogHelper;

public class TransferDataHelper {

	private static TransferDataHelper instance = null;
	private TransferHandler			  handler  = null;
	private TransferData		  selection= null;
	/**
	 * Package-private rather than private, so other classes in this package can read it directly;
	 * it is null until setListener and after clearListener.
	 */
	SendStateListener										listener = null;
	Context													context = KApplication.getInstance();
	TransferDialogHelper			    notification = new TransferDialogHelper();
	private SettingsManager           settings = SettingsManager.getInstance();

	private TransferDataHelper() {
		handler = new TransferHandler();
	}

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * helpers, each with its own TransferHandler.
	 */
	public synchronized static TransferDataHelper getInstance() {
		if (instance == null) {
			instance = new TransferDataHelper();
		}
		return instance;
	}

	public void setListener(SendStateListener listener) {
		this.listener = listener;
	}
	
	public void clearListener() {
		this.listener = null;
	}

	public void setSelection(TransferData selection) {
		this.selection = selection;
	}
	
	public void clearSelection() {
		this.selection = null;
	}

	public void cancelSend() {
		handler.cancel();
	}

	/**
	 * Returns true only when a selection exists and at least one of the six counts is non-zero;
	 * otherwise it logs and returns false without touching the handler or settings. Example:
	 * counts 0,0,0,0,2,0 pass because two files are selected.
	 */
	public boolean requestSendFile() {
		final String tag = "TransferDataHelper";

		Logger.debug(tag, "[requestSendFile] >>>>> ");

		if (selection == null) {
			Logger.error(tag, "[requestSendFile] >>>>> Missing mSelectedInfo[1]");
		} else {
			int nPhotoCnt = selection.getPhotoCount();
			int nImageCnt = selection.getImageCount();
			int nVideoCnt = selection.getVideoCount();
			int nMusicCnt = selection.getMusicCount();
			int nFileCnt = selection.getFileCount();
			int nKUserFileCnt = selection.getKUserFileCount();

			if (nPhotoCnt == 0 && nImageCnt == 0 && nVideoCnt == 0 && nMusicCnt == 0 && nFileCnt == 0 && nKUserFileCnt == 0) {
				Logger.error(tag, "[requestSendFile] >>>>> Missing mSelectedInfo[2]");
			} else {
				// The callback keeps the selection reference held at this moment, so a later
				// setSelection or clearSelection does not change what this request's callback
				// sees.
				SendStateCallback stateCallback = new SendStateCallback(this, selection);
				handler.requestSend(nPhotoCnt, nImageCnt, nVideoCnt, nMusicCnt, nFileCnt, nKUserFileCnt, 
						selection.getThumbnailPath(), 
						selection.getTotalSize(),
						stateCallback);
				

				// Only the photo and image counts are persisted; transfer mode 1 and the request
				// time are set before save() is called.
				settings.setPhotoCount(nPhotoCnt);
				settings.setImageCount(nImageCnt);
				settings.setTransferMode(1);
				settings.markRequestTime();
				settings.save();

				return true;
			}
		}

		return false;
	}

	/**
	 * Starts the receive activity only when the proxy is non-null and reports a connection; a
	 * RemoteException counts as not connected. Version codes below 2 choose
	 * ServiceTransferActivity and 2 or above choose KRecvFileActivity, so 1 picks the former and 3
	 * the latter.
	 */
	public void launchReceiveUi(IKmqServer kmqServerProxy, int nVersionCode) {

		boolean isConnected = false;
		try {
			if (null != kmqServerProxy) {
				isConnected = kmqServerProxy.isConnected();
			}
		} catch (RemoteException e) {
			isConnected = false;
			e.printStackTrace();
		}

		if (isConnected) {

			Intent receive_intent = null;
			if (nVersionCode < 2) {
				receive_intent = new Intent(context, ServiceTransferActivity.class);
			} else {
				receive_intent = new Intent(context, KRecvFileActivity.class);
			}

			receive_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK is required because context is the application object, not an activity;
			// SINGLE_TOP reuses the activity if it is already on top.
			receive_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(receive_intent);

			// Cleared only after the activity has been started; left unchanged when there is no
			// connection.
			KmqServerCmdReceiver.getInstance().setWaitingUser(false);
		}
	}

}
