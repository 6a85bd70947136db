package com.drarivik.transfer.kmq;

public enum TransferStage {

	UNKNOWN,
	BEGIN,
	UPDATE,
	END,
	CANCEL,
	
}
