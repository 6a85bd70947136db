package com.drarivik.ShouJiKongService.server.v2.stub.image;

import java.util.ArrayList;

/**
 * Starts not scanning with an empty list; the list is never replaced, only its contents.
 */
final class PendingBatch
{
	PendingBatch(ImageManager imageManager)
	{
		this.scanning = false;
		this.paths = new ArrayList<String>();
	}
	
	boolean scanning;
	final ArrayList<String> paths;
	
}
