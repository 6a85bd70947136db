/*
 * Spreads thumbnail work for media items over a fixed set of ThumbnailWorker2 queues and remembers
 * which item ids have already been pushed. insert2 skips ids already recorded and pushes items
 * that already carry a thumbnail path straight away. It queues the rest on the least-loaded
 * worker, and the worker thread records an id through addPendingId once its info is pushed. The id
 * map is cleared when a worker's queue runs empty, when it grows past 2000, or through
 * clearPendingIds.
 */
package com.drarivik.export_jar.media;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.manager.CMsgPushManager;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缩略图创建工厂
 */
public final class ThumbnailFactory
{
	private static ThumbnailFactory instance = null;
	private static int threadCount = 1;  //多线程创建缩略图的线程数目
	Context context = null;

	/**
	 * 无参ctor
	 */
	private ThumbnailFactory()
	{
		// Workers start their threads only on their first request, so building the factory starts
		// no thread.
		for(int i = 0; i < threadCount; i++)
		{
			ThumbnailWorker2 t = new ThumbnailWorker2(this);
			t.threadId = i;
			workers.add(t);
		}
	}

	/**
	 * 获取ThumbnailFactory实例方法,将ThumbnailFactory的构造函数设计为私有方法，保证只生成一个实例。
	 * 
	 * @return ThumbnailFactory 实例
	 */
	public static synchronized ThumbnailFactory getInstance()
	{
		if (instance == null)
		{
			instance = new ThumbnailFactory();
		}

		return instance;
	}

	/**
	 * 设定并发线程数目，请在创建instance之前
	 * @param c 将多线程创建缩略图的并发线程数目设为C
	 */
	public static void setThreadCount(int c)
	{
		threadCount = c;
	}

	private HashMap<Long, Boolean> pendingIds = new HashMap<Long, Boolean>();
	private ArrayList<ThumbnailWorker2> workers = new ArrayList<ThumbnailWorker2>();


	public final void addPendingId(long id)
	{
		synchronized(pendingIds)
		{
			pendingIds.put(id, true);
			AppLog.Logger.debug("CThumbnailFactoryNew", "put  id:" + id);
		}
	}

	/**
	 * Returns the first worker with an empty queue, otherwise the one with the smallest queue,
	 * taking the earliest on ties. Sizes 3, 1, 2 pick index 1.
	 */
	private ThumbnailWorker2 pickWorker()
	{
		int minSize = workers.get(0).queueSize();
		int minIndex = 0;
		for(int i = 0; i < workers.size(); i++)
		{
			int queueSize = workers.get(i).queueSize();
			if(queueSize <= 0)
			{
				return workers.get(i);
			}
			if(queueSize < minSize)
			{
				minSize = queueSize;
				minIndex = i;
			}
		}

		return workers.get(minIndex); 
	}


	public final void setContext(Context cont)
	{
		context = cont;
	}


	public final <T extends BaseQueue> void insert2(Vector<BaseQueue> infos, boolean upgrent)
	{
		if (null == infos || infos.size() == 0)
		{
			return;
		}

		Iterator<BaseQueue> iterator = infos.iterator();
		while (iterator.hasNext())
		{
			BaseQueue c = iterator.next();
			if (c != null){
				MediaInfo info = null;
				// Entries that are not MediaInfo are skipped without a log line.
				if(c instanceof MediaInfo) 
					info = (MediaInfo)c;
				else
				{
					continue;
				}

				AppLog.Logger.debug("CThumbnailFactoryNew", "ThumbnaiFactory Insert..... id:" + info.getId());
				synchronized(pendingIds){
					//检查是否已经传过了
					if (pendingIds.containsKey(info.getId()))
						continue;

					String thumbPath = info.getThumb_path();
					// These items are never queued, and they are not added to pendingIds. Only
					// ImageInfo ones are pushed.
					if (null != thumbPath && thumbPath.length() > 0)
					{
						//已有缩略图，直接推送
						try{					
							JSONObject j = new JSONObject();
							JSONArray array = new JSONArray();
							array.put(info.ToJson());
							j.put("image_info_list", array);

							if (c instanceof ImageInfo)
							{
								CMsgPushManager.pushImageInfo(j);
								AppLog.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() has in info id = " + info.getId());
							}

						}catch(Exception e)
						{
							AppLog.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() push image info failed, id = " + info.getId() + " : " + e);
						}
						continue;
					}

					// Past 2000 recorded ids, every worker's queue is emptied and the map reset,
					// dropping the queued items. The current item is still queued below.
					if (pendingIds.size() > 2000)
					{
						clearWorkerQueues();
						pendingIds.clear();
					}
				}
				// Chosen outside the lock, so queue sizes can change before the request is added.
				ThumbnailWorker2 thread = pickWorker();
				if(thread != null)
				{
					thread.requestThumbnail2(info,upgrent);
					AppLog.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() request info id = " + info.getId() + " threadId = " + thread.threadId);
				}
				else
				{
					AppLog.Logger.debug("CThumbnailFactoryNew", "CThumbnailFactoryNew insert() thread == null");
				}
			}
		}
	}


	public final void stopAll()
	{
		for(ThumbnailWorker2 worker : workers)
		{
			if(worker != null)
			{
				worker.stop();
				worker.clear();
			}
		}
	}

	public final void clearPendingIds()
	{
		synchronized(pendingIds){
			pendingIds.clear();
			AppLog.Logger.debug("CThumbnailFactoryNew", "clear upgent map__________________KKKKKKK!");
		}
	}

	private void  clearWorkerQueues()
	{
		for(ThumbnailWorker2 worker : workers)
		{
			if(worker != null)
				worker.clear();
		}
	}
}
