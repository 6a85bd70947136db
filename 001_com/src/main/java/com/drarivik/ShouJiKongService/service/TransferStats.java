package com.drarivik.ShouJiKongService.service;

/**
 * 表示文件传输会话的总体情况的类
 *
 */
final class TransferStats {
	final KTransferService service;
	int fileCount = 0;
	int doneCount = 0;
	int failedCount = 0;
	int skippedCount = 0;
	int retryCount = 0;
	int pendingCount = 0;
	int activeCount = 0;
	long bytesTotal = 0;
	long bytesDone = 0;
	
	private TransferStats(KTransferService service) {
		this.service = service;
	}

	/**
	 * The byte argument is ignored; this constructor only lets package code reach the private one.
	 * All counters start at zero.
	 */
	TransferStats(KTransferService service, byte unused) {
		this(service);
	}
}
