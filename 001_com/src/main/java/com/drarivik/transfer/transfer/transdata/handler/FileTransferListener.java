/*
 * Receives file transfer events with a service name, a stage, a description and byte counts.
 */
package com.drarivik.transfer.transfer.transdata.handler;

import com.drarivik.transfer.kmq.TransferStage;

public interface FileTransferListener {
	public void onFileEvent(String service, TransferStage event, String desc, long current, long total);
}
