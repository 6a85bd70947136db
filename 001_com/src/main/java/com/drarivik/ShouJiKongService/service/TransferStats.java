/*
 * Counter holder for one transfer session: current index, file counts by outcome and type, and
 * byte totals, all starting at zero.
 */
package com.drarivik.ShouJiKongService.service;

/**
 * 表示文件传输会话的总体情况的类
 *
 */
final class TransferStats {
	final KTransferService service;
	int currentIndex = 0;
	int doneCount = 0;
	int totalCount = 0;
	int successCount = 0;
	int imageCount = 0;
	int videoCount = 0;
	int failedCount = 0;
	long bytesTotal = 0;
	long bytesDone = 0;
	
	private TransferStats(KTransferService service) {
		this.service = service;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	TransferStats(KTransferService service, byte unused) {
		this(service);
	}
}
