package com.drarivik.ShouJiKongService.core.media;

public interface MediaScanListener {
	public void onScanFinished(MediaScanner2 scanner);
}
