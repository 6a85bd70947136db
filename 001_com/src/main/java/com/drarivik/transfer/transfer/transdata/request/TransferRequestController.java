/*
 * Background job that asks the last-known server for permission to send, and reports the outcome
 * to the owner's uiHandler as a message whose what is the state code and whose obj is the remote
 * thumbnail path. It first waits while the server is busy. It then uploads sourcePath to a server
 * temp path plus fileSuffix. Finally it polls the accept status through a dedicated KMQClient
 * until a decision is reached, the retry limit runs out or the user cancels. cancel may come from
 * another thread: cancelling during the busy wait posts no final message, while cancelling during
 * the accept poll yields state 6.
 */
package com.drarivik.transfer.transfer.transdata.request;

import android.os.Message;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.KMQClient;
import com.drarivik.transfer.kmq.cmd.CmdClient;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.drarivik.transfer.transfer.transdata.handler.KFileServiceHandler;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.util.UUID;

/**
 * 封装向服务器端发送传输请求的控制类。
 */
class TransferRequestController implements Runnable {

	private String fileSuffix = null;
	private int fileType = 0;
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	private int quality = 0;
	private int orientation = 0;
	private int sendFlags = 0;
	private String sourcePath = null;
	private long fileSize;
	/**
	 * volatile so a cancel() from another thread is seen by both polling loops without locking.
	 */
	private volatile boolean userCancelled = false;
	/**
	 * Replaced with a fresh builder before each acknowledgement call and handed to sendFileAck.
	 */
	StringBuilder ackBuffer = null;
	/**
	 * True only while run() is in the busy-wait phase.
	 */
	private boolean running = false;
	
	final TransferHandler owner;

	public TransferRequestController(TransferHandler owner, String suffix,
			int type,
			int thumbWidth, 
			int thumbHeight,
			int quality,
			int orientation, 
			int sendFlags,
			String sourcePath, 
			long fileSize) {
		
		this.owner = owner;
		this.fileSuffix = suffix;
		this.fileType = type;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		this.quality = quality;
		this.orientation = orientation;
		this.sendFlags = sendFlags;
		this.sourcePath = sourcePath;
		this.fileSize = fileSize;
	}

	public void cancel() {
		this.userCancelled = true;
	}
	
	@Override
	public void run() {
		final String tag = "TransferRequestController";
		
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.running = true;

		String kmqServerAddr = TransferDevicePreferences.getLastServerAddress();
		Logger.debug("jdoe", "[TransferRequestController.run] TransferDevicePreferences.getLastServerAddress(): serverIp=" + kmqServerAddr);
		
		boolean isBusy = KFileServiceHandler.getInstance().isServerBusy(kmqServerAddr);
		boolean isWaitForNotification = false;
		// Polls once per second until the server is free or the user cancels; message 2 is sent
		// once, on the first busy pass, not every second.
		while (isBusy && !this.userCancelled) {
			if (!isWaitForNotification){
				isWaitForNotification = true;
				owner.uiHandler.sendEmptyMessage(2);
			}
			
			try {
				Thread.sleep(1000);
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}

			isBusy = KFileServiceHandler.getInstance().isServerBusy(kmqServerAddr);
		}
		
		this.running = false;
		
		// Checked again because cancel may arrive during the busy wait, in which case no state
		// message is posted.
		if (!this.userCancelled) {
			StringBuilder remoteFilePath = new StringBuilder();
			int stateResult =  sendFileRequest(kmqServerAddr, remoteFilePath);
			Logger.debug(tag, "state state = " + stateResult);
			
			Message msgEnd = owner.uiHandler.obtainMessage(stateResult);
			// Empty when no temp path could be obtained or when the thumbnail upload failed.
			msgEnd.obj = remoteFilePath.toString();
			msgEnd.sendToTarget();
		}
	}

	/**
	 * Returns a state code that starts at 1 and stays 1 if an exception escapes the steps below.
	 * remoteFilePath is appended to only after a non-empty temp path has been obtained.
	 */
	private int sendFileRequest(String kmqServerAddr, StringBuilder remoteFilePath) {

		final String tag = "TransferRequestController";
		int state = 1;
		try {
			Logger.debug(tag, "[requestSendFile] get tempPath and send thumbnail => 1");
			String tmpFilePath = CmdClient.getInstance().sendGetTempPath(kmqServerAddr);
			if (tmpFilePath == null) {
				tmpFilePath = "";
			}

			// A null or empty temp path skips both the upload and the accept poll, and yields
			// state 1.
			if (tmpFilePath.length() > 0) {
				Logger.debug(tag, "[AsyncTaskHandler] tmpDirPath=" + tmpFilePath);
				// The suffix is appended with no separator, so a temp path "dir/abc" and a suffix
				// ".jpg" give "dir/abc.jpg".
				tmpFilePath = tmpFilePath + this.fileSuffix;

				KMQ_RESULT kmqResult = CmdClient.getInstance().sendFile(kmqServerAddr, this.sourcePath, tmpFilePath);
				Logger.debug("KTransfer",
						"[AsyncTaskHandler] put thumbFile[" + tmpFilePath + "] result => " + KmqClient.toKmqResultString(kmqResult));

				// A failed upload still goes on to the accept poll, but with an empty remote path.
				if (kmqResult != KMQ_RESULT.OK) {
					tmpFilePath = "";
				}

				remoteFilePath.append(tmpFilePath);
				Logger.debug(tag, "[requestSendFile] start to sendFileACK loop => 2");
				// A separate client is opened just for the poll, and the finally block stops it
				// even if sendFileAck throws or the sleep is interrupted.
				KMQClient kmqClient = new KMQClient(kmqServerAddr, "cmd_service");
				kmqClient.start();

				// FAILED is retried immediately, with no sleep: the counter runs from 10 down to 0
				// over ten retries, and the eleventh FAILED breaks out. WAIT never uses up this
				// budget.
				int nRetryTimes = 10;
				AcceptResult ack = AcceptResult.WAIT;
				// Generated once and reused for every poll of this request.
				String clientName = UUID.randomUUID().toString();

				// Keep asking while the receiver is still deciding; failures are retried a limited number of times
				try {
				while (!this.userCancelled) {
					ackBuffer = new StringBuilder();

					ack = CmdClient.getInstance().sendFileAck(kmqClient, 
							clientName, 
							this.fileType, 
							this.thumbWidth, this.thumbHeight,
							this.quality, 
							this.orientation, 
							this.sendFlags, 
							tmpFilePath, 
							this.fileSize, 
							this.ackBuffer );

					Logger.debug(tag, " ack  ack  ack " + ack + " isUserCancel " + this.userCancelled);

					if (ack == AcceptResult.WAIT) {
						Logger.debug(tag, "[AsyncTaskHandler] WAIT ... sleep 1000 ms and try ack...");
						// The owner's waitingNotifyPending flag lets message 7 fire at most once
						// while it stays false, however many WAIT replies arrive.
						if (owner.waitingNotifyPending && !this.userCancelled) {
							owner.uiHandler.sendEmptyMessage(7);
							owner.waitingNotifyPending = false;
						}
						Thread.sleep(1000);
						continue;
					} 
					else if (ack == AcceptResult.FAILED) {
						if (nRetryTimes-- > 0) {
							continue;
						}
					}

					// Any other result, including a FAILED that comes after the retries are used
					// up, ends the loop.
					break;
				}

				Logger.debug(tag, " ack  ack  ack " + ack);

				} finally {
					kmqClient.stop();
				}

				// Cancel takes precedence over whatever ack came last: the server is sent a cancel
				// and state 6 is returned.
				if (this.userCancelled) {
					Logger.debug("KTransfer", "[requestSendFile] User cancel");
					CmdClient.getInstance().sendCancelFileAck(kmqServerAddr);

					state = 6;
				}
				else if (ack == AcceptResult.ALLOW) {
					Logger.debug("KTransfer", "[requestSendFile] ALLOW");
					state = 4;
				}
				else if (ack == AcceptResult.DENY) {
					Logger.debug("KTransfer", "[requestSendFile] DENY");
					state = 5;
				}
				else if (ack == AcceptResult.TIMEOUT) {
					Logger.debug("KTransfer", "[requestSendFile] TIMEOUT");
					state = 3;
				}
				else if (ack == AcceptResult.TRUST) {
					state = 8;
				}
				else if (ack == AcceptResult.SDCARD_UNMOUNTED) {
					state = 9;
				}
				else if (ack == AcceptResult.SDCARD_VOLUME_NOT_ENOUGH) {
					state = 10;
				}
				else if (ack == AcceptResult.BUSY) {
					state = 2;
				}
				else if (ack == AcceptResult.BUSY_FOR_RECEIVING_FILES) {
					state = 11;
				}
				else if (ack == AcceptResult.BUSY_FOR_SENDING_FILES) {
					state = 12;
				}
				else {
					Logger.debug("KTransfer", "[requestSendFile] FAILED");
					state = 1;
				}
			}
			else {
				Logger.debug("KTransfer", "[AsyncTaskHandler] Failed to get tmpFilePath!!!");
				state = 1;
			}
		} catch (Exception e) {

		}
		return state;
	}
}
