/*
 * Owns one media queue and the thread that drains it. pending is guarded by mutex, and notEmpty
 * wakes the thread when items are added, cleared or stopping. requestThumbnail2 starts the thread
 * on demand and adds to the head or the tail. createThumbnail2 fills in a missing thumbnail path
 * from the databases and pushes the info as JSON.
 */
package com.drarivik.export_jar.media;

import android.graphics.Bitmap;

import com.drarivik.export_jar.datamanager.VideoThumbnails;
import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.export_jar.manager.CMsgPushManager;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.media.bean.MediaInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缩略图创建线程类
 * 包含线程启动，停止操作
 */
final class ThumbnailWorker2 
{
	final ThumbnailFactory owner;

	public int threadId = 0;
	/**
	 * The thread always takes index 0, so urgent requests inserted there are handled next.
	 */
	Vector<MediaInfo> pending = new Vector<MediaInfo>();
	Lock mutex = null;
	final Condition notEmpty;
	private Thread worker = null;
	/**
	 * Set by start, cleared by stop and by the runnable on exit; the thread reads it without the
	 * lock.
	 */
	boolean running = false;

	ThumbnailWorker2(ThumbnailFactory ow) 
	{
		owner = ow;
		mutex = new ReentrantLock();
		notEmpty = mutex.newCondition();
	}

	/**
	 * 如无缩略图则先创建，再把视频或图片信息封装成json并推送
	 * 
	 * @param info 视频或图片的信息抽象
	 * @return 是否已推送
	 */
	final boolean createThumbnail2(MediaInfo info)
	{
		Bitmap bmp = null, bmpS = null;
		if(null == info)
		{
			AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() info == null threadId = " + threadId);
			return false;
		}
		else if (null == info.getBucket_id())
		{
			AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() bucketid == null threadId = " + threadId);
			return false;
		}
		
		boolean bPushed = false;
		// Only items without a thumbnail path are worked on here. For images the file is decoded
		// with 520, and the result, the id and 168 go to createThumbnailBitmap. Video items are
		// not decoded here.
		if (info.getThumb_path() == null)
		{
			AppLog.Logger.debug("CThumbnailFactoryNew", "createThumbnail()  id:" + info.getId() + " threadId " + threadId);
			// 生成缩略图
			if (info != null && info.getPath() != null)
			{
				File singleFile = new File(info.getPath());
				if (!singleFile.exists())
				{
					AppLog.Logger.debug("CThumbnailFactoryNew", "CreateThumbnail:Create thumbnail file no in " + info.path);
				}
				else
				{
					try
					{
						if (info instanceof ImageInfo)
						{
							bmp = BitmapDecoder.decodeSampled(info.getPath(), 520);
							if (bmp == null)
							{
								AppLog.Logger.debug("ThumbnailFactoryrun", "Decode bitmap failed path= " + info.path);
							}
							else
							{
								bmpS = BitmapDecoder.createThumbnailBitmap(bmp, info.getId(), 168);
							}
						}
					}
					catch (Exception e)
					{
						AppLog.Logger.warn("ThumbnailFactoryrun", "CreateThumbnail:Create thumbnail failed id= "+info.id+", path= "+info.path+" "+e.toString());
					}
					finally
					{
						if (bmp != null)
						{
							bmp.recycle();
						}
						if (bmpS != null)
						{
							bmpS.recycle();
						}
					}
				}
			}

			//从数据库重新读取信息并设置缩略图路径
			if(info instanceof ImageInfo)
			{
				ImageDB.getInstance();
				MediaInfo dbInfo = ImageDB.getInstance().getImageInfoWithRescan(info.getId(), owner.context);
				if (null != dbInfo)
				{
					dbInfo.setThumb_path(BitmapDecoder.getThumbnailPath(dbInfo.getId()));
					info = dbInfo;
				}
			}
			else if(info instanceof VideoInfo)
			{
				MediaInfo dbInfo = VideoDB.getInstance().getVideoInfo(info.getId(), owner.context);
				if (null != dbInfo)
				{
					dbInfo.setThumb_path(VideoThumbnails.getThumbnailPath(dbInfo.getId()));
					info = dbInfo;
				}
			}
		}
		
		// With no thumbnail path after the steps above, the media path itself is sent as the
		// thumbnail path.
		if (null == info.getThumb_path())
		{
			info.setThumb_path(info.getPath());
		}
		try{

			//把info封装成json格式并推送
			JSONObject j = new JSONObject();
			JSONArray array = new JSONArray();
			array.put(info.ToJson());
			j.put("image_info_list", array);

			// Only ImageInfo items are pushed and return true. Video items return false, so the
			// runnable never records their ids in the factory.
			if (info instanceof ImageInfo)
			{
				CMsgPushManager.pushImageInfo(j);
				AppLog.Logger.debug("CThumbnailFactoryNew", "createSingleThumbnail() push  id:" + info.getId() + " threadId " + threadId + " ver = " + CMicroService.getJarVerCode());
				bPushed = true;
			}
			else
			{
				AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() info is not image threadID = " + threadId);
			}
			Thread.sleep(10);
		}catch(Exception e){
			AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew createSingleThumbnail() err = " + e.getLocalizedMessage() + " threadID = " + threadId);
		}
		return bPushed;
	}


	/**
	 * 开始创建缩略图
	 */
	private synchronized void start()
	{
		// Synchronized so concurrent requests start at most one thread per worker.
		if (running || (worker != null && worker.isAlive()))
		{
			AppLog.Logger.debug("CThumbnailFactoryNew", "STart() return");
			return;
		}

		running = true;
		worker = new Thread(new ThumbnailRunnable(this));
		worker.start();
		AppLog.Logger.debug("CThumbnailFactoryNew", "new ThreadFun()");
	}

	/**
	 * The signal wakes a thread waiting on an empty queue so it checks its loop condition again.
	 */
	public final void clear()
	{
		mutex.lock();
		pending.clear();
		notEmpty.signal();
		mutex.unlock();
	}


	/**
	 * 根据info信息和上传标识符，将线程塞入上传队列中
	 * 
	 * @param info 视频或图片的信息抽象
	 * @param upgrent 是否紧急，为真时插入队首
	 */
	public final void requestThumbnail2(MediaInfo info, boolean upgrent)  
	{
		if (null == info)
		{
			AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew requestThumbnail() info == null");
			return;
		}
		// Called on each request; it returns at once while a thread is already running.
		start();
		mutex.lock();
		if (upgrent)
		{
			AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew requestThumbnail() add 0");
			pending.add(0, info);
		}else
		{
			AppLog.Logger.warn("CThumbnailFactoryNew", "CThumbnailFactoryNew requestThumbnail() add ");
			pending.add(info);
		}
		
		if(running)
			notEmpty.signal();
		
		mutex.unlock();
	}

	/**
	 * Read without the lock; pickWorker uses it only to compare load.
	 */
	public final int queueSize()
	{
		return pending.size();
	}

	/**
	 * 停止创建缩略图
	 */
	public final void stop()
	{
		// Signalling under the lock wakes a waiting thread so it sees running false and leaves its
		// loop. The Thread reference is dropped without joining.
		if (running)
		{
			running = false;
			mutex.lock();
			notEmpty.signal();
			mutex.unlock();
			worker = null;
		}
	}

}
