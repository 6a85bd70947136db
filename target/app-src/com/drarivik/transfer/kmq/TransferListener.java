package com.drarivik.transfer.kmq;

public interface TransferListener {

	public CancelResult onTransfer(String fileName, TransferStage stage, String errorStack, long sendedSize, long localFileSize);
	
}
