/*
 * Loop body of each worker's thread. It takes items one at a time from the head of the worker's
 * queue and passes each to createThumbnail2, for as long as the worker is running and the session
 * is connected.
 */
package com.drarivik.export_jar.media;

import com.drarivik.export_jar.manager.SessionTracker;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.util2.AppLog;

/**
 * 缩略图工作线程的执行体，依次处理队列中的信息
 */
 final class ThumbnailRunnable implements Runnable
{
	final ThumbnailWorker2 owner;
	ThumbnailRunnable(ThumbnailWorker2 ow){owner = ow;}

	@Override
	public final void run() 
	{
		try
		{
			while (owner.running && SessionTracker.getInstance().isConnected())
			{
				owner.mutex.lock();
				try
				{
					if(0 >= owner.pending.size())
					{
						owner.owner.clearPendingIds();
						// An empty queue first clears the factory's id map, then waits for
						// requestThumbnail2, clear or stop to signal.
						owner.notEmpty.await();					

					}

					MediaInfo info = null;
					if(owner.pending.size() > 0) 
					{
						info = owner.pending.get(0);
						owner.pending.remove(0);
						AppLog.Logger.debug("CThumbnailFactoryNew", "get(0) remove(0) threadId = " + owner.threadId);
					}
					// Unlocked before the slow thumbnail work so new requests can be queued
					// meanwhile.
					owner.mutex.unlock();

					if (null != info) 
					{
						AppLog.Logger.debug("CThumbnailFactoryNew", "run id:" + info.getId() + " threadId = "  + owner.threadId);
						if(owner.createThumbnail2(info))
						{
							owner.owner.addPendingId(info.getId());
						}
					}
					else
					{
						AppLog.Logger.debug("CThumbnailFactoryNew", "run id info == null threadId = "  + owner.threadId );
					}
					Thread.sleep(50);

				}catch(InterruptedException ex){
					owner.mutex.unlock();
				}
			}
		}
		finally
		{
			AppLog.Logger.debug("CThumbnailFactoryNew", "runThread over threadID = " + owner.threadId);
			// On exit the queue is dropped and running is reset, so the next requestThumbnail2 can
			// start a fresh thread.
			owner.owner.clearPendingIds();
			owner.clear();
			owner.running = false;
		}
	}

}
