package com.drarivik.ShouJiKongService.server.v2.stub.image;

import android.os.FileObserver;

import com.drarivik.ShouJiKongService.core.media.FileEventListener;
import com.drarivik.ShouJiKongService.core.media.RecursiveFileObserver;
import com.drarivik.common.utils.log.Logger;

import java.util.Vector;

final class FileCreateObserver implements FileEventListener
{
	@Override
	public final void onFileEvent(int event, String path)
	{
		// Only file creations count; directory creations and other events are ignored.
		if (RecursiveFileObserver.hasFlag(event, FileObserver.CREATE) && !RecursiveFileObserver.isDirEvent(event))
		{
			Vector<String> pathVec = new Vector<String>();
			pathVec.add(path);
			// The one-second pause blocks the calling thread; an interrupt just cuts it short, and
			// catching it clears the interrupt status.
			try
			{
				// wait a moment before handling the newly created file
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				Logger.debug("CImageManager", e.toString());
			}
			Logger.error("CImageManager", "Observed file created path=" + path);
			manager.retryGetThumb(path);
		}
	}
	
	FileCreateObserver(ImageManager im)
	{
		this.manager = im;
	}
	private final ImageManager manager;
}
