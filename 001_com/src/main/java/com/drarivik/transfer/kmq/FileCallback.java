package com.drarivik.transfer.kmq;

/**
 * Told the progress of a file a KMQClient sends; answering CANCEL stops that file.
 */
public interface FileCallback {
	TransferStatus onFileEvent(String deviceId, TransferStage event, String fileName, int errorCode, int fileLength);
}
