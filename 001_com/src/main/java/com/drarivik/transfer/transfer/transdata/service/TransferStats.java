package com.drarivik.transfer.transfer.transdata.service;

/**
 * Counters of one send task: files and bytes in total, done and failed, per category, and the
 * current speed and item.
 */
class TransferStats {
	int fileTotal = 0;
	int successCount = 0;
	int failCount = 0;
	int filesHandled = 0;
	long totalBytes = 0;
	long bytesTransferred = 0;
	long speed = 0;
	int currentIndex = 0;
	int imageCount = 0;
	int videoCount = 0;
	int musicCount = 0;
	int appCount = 0;
	int documentCount = 0;
	int otherCount = 0;
}
