package com.drarivik.ShouJiKongService.server.v2.stub.image;

/**
 * Counters start at zero; path stays null until assigned.
 */
final class ScanProgress
{
	ScanProgress(ImageManager imageManager)
	{
		this.count = 0;
		this.total = 0;
	}
	
	int count;
	int total;
	String path;
}
