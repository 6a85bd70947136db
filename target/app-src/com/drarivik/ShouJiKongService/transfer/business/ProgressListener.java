package com.drarivik.ShouJiKongService.transfer.business;

public interface ProgressListener {
	
	/**
	 * Receives the update type, the file path and a byte count.
	 */
	public void onTransferUpdate( KBaseServiceHandler.TYPE type, String path, long transfered );
	
}
