/*
 * Runs an APK download on its own thread, calling the handler's downloadContent up to three times
 * with a 100 ms pause between attempts. An attempt counts as a success only when it returns a path
 * and the hex form of the handler's CRC32 matches the CRC in the DownloadInfo; success sets
 * DOWNED. Whatever the outcome, the final result is passed to onDownloadOver.
 */
package com.drarivik.ShouJiKongService.selfupgrade.model;

import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;

class DownloadThread extends Thread {

	final FileDownloadHandler handler;
	
	private String url = null;
	
	public DownloadThread(FileDownloadHandler downloadHandler,String url) {
		super();
		this.handler = downloadHandler;
		this.url = url;
	}

	@Override
	public void run() {
		Logger.error("SelfUpgrade","FileDownloadHandler->DownLoadThread => mUrl="+ url);
		DownloadInfo bean1 = handler.bean;
		String download_result = null;
		for (int i = 0; i < 3; i++) {
			// A cancelled handler yields a null result without any network access, but the loop
			// still runs through its remaining attempts.
			if (handler.cancelled) {
				download_result = null;
			} else {
				download_result = handler.downloadContent(url);
			}
			if(download_result != null && download_result.compareTo("Exception") != 0 && bean1 != null
					&& Long.toHexString(handler.fileCrc).equalsIgnoreCase(bean1.getCrc()) ){	
				Logger.error("SelfUpgrade","FileDownloadHandler->DownLoadThread => Download successfully");
				handler.setState(DownloadState.DOWNED);
				break;
			}else if(download_result != null && bean1 != null){
				if(download_result.compareTo("Exception") == 0){
					Logger.error("SelfUpgrade","FileDownloadHandler->DownLoadThread => IO Exception!!!");
				}else {
					Logger.error("SelfUpgrade","FileDownloadHandler->DownLoadThread => Invalid CRC!!!" + " server.crc=" + bean1.getCrc() + ", file.crc=" + Long.toHexString(handler.fileCrc));
				}
			}else{
				Logger.error("SelfUpgrade","FileDownloadHandler->DownLoadThread => Empty result or bean!!!");
			}
			if (i == 2) {
				Logger.error("SelfUpgrade","FileDownloadHandler->DownLoadThread => Download Failed");
				// Only the third attempt's result decides between EXCEPTION and NONE.
				if(download_result != null && download_result.compareTo("Exception") == 0){
					handler.setState(DownloadState.EXCEPTION);
				}else{
					handler.setState(DownloadState.NONE);
				}
				break;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		handler.onDownloadOver(download_result);
	}
}
