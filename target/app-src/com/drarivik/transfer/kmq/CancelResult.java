package com.drarivik.transfer.kmq;

public enum CancelResult {

	NONE,
	CANCEL,
	
	
	
}
