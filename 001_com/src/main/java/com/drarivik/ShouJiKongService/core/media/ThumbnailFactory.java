/*
 * Producer-consumer thumbnail service. Callers add media items with insert. Once started, run
 * submits one ThumbnailTask every 100 ms to a single-thread pool, and each task takes one item
 * through pollNext. The queue and the sentIds map are shared with ThumbnailTask, and queue changes
 * go through the write lock. run keeps going while InfiniteSender is connected and items remain,
 * then clears the queue and sentIds and shuts the pool down; createThumbnail does the bitmap work
 * and can also be called on its own.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.bean.MediaInfo;
import com.drarivik.ShouJiKongService.server.v1.InfiniteSender;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 媒体缩略图创建工厂
 *
 */
public final class ThumbnailFactory extends Thread {
	private List<? super BaseQueue> pendingQueue = new LinkedList<>();
	/**
	 * Holds the ids ThumbnailTask has already sent. Tasks read and write it directly, and it is
	 * emptied along with the queue.
	 */
	HashMap<Long, Boolean> sentIds = new HashMap<>();

	private ReentrantReadWriteLock queueLock = new ReentrantReadWriteLock();
	Context context = null;
    private boolean paused = false;
	/**
	 * These are read when run starts, so changing them later does not resize a running pool.
	 */
	public static int corePoolSize = 1;
	public static int maxPoolSize = 1;
	/**
	 * 构造函数
	 * @param context
	 */
	public ThumbnailFactory(Context context) {
		this.context = context;
		// NORM_PRIORITY is 5, so this thread runs at 3, below normal work.
		setPriority(NORM_PRIORITY - 2);
	} 
	
	@Override
	public final void run() { 
		 // With one thread and 255 queue slots, one more task makes execute throw
		 // RejectedExecutionException. The outer catch then logs it, and the clearing below is
		 // skipped.
		 LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(255);
		 ThreadPoolExecutor executor = new ThreadPoolExecutor(
				 corePoolSize, maxPoolSize, 20, TimeUnit.SECONDS, workQueue);
		try {

			while (InfiniteSender.getInstance().isConnected()&& !pendingQueue.isEmpty()) {
				// While paused, no task is submitted, and the loop only checks again every 300 ms.
				if(!paused) {
					executor.execute(new ThumbnailTask(this));
					Thread.sleep(100);
				} else {
					Thread.sleep(300);
				}
			}

			Lock lock = queueLock.writeLock();
			// Clearing under the write lock keeps it from interleaving with insert or pollNext.
			lock.lock();
			try {
				sentIds.clear();
				pendingQueue.clear();
			} finally {
				lock.unlock();
			}
		} catch (Exception e) {
			LogUtils.Logger.debug("ThumbnailFactory", e.toString());
		} finally {
			// shutdown refuses new tasks but lets queued ones run, so tasks may still poll after
			// the clear.
			executor.shutdown();
		}
	}
	
	
	/**
	 * 插入媒体信息
	 * @param data  媒体信息
	 * @param <T>   类型
	 */
	public final <T extends BaseQueue> void insert(T data) {
		if (data == null) {
			return;
		}

		LogUtils.Logger.debug("ThumbnailFactory", "ThumbnaiFactory Insert.....");
		Lock lock = queueLock.writeLock();
		lock.lock();
		try {
			// This caps the backlog: an insert at size 2001 drops every queued item and sent id,
			// leaving only the new item.
			if (pendingQueue.size() > 2000) {
				pendingQueue.clear();
				sentIds.clear();
			}
			pendingQueue.add(data);
		}finally{
			lock.unlock();
		}
	}
	
	
	/**
	 * 启动媒体缩略图创建线程
	 */
	public final void ensureStarted() {
		// A Thread object can be started only once.
		// A run that has ended is not started again; the caller replaces a finished worker.
		if (getState() == State.NEW) {
			start();
		}
	}
	
	/**
	 * 从创建队列中取第一个元素
	 * @return
	 */
	final MediaInfo pollNext() {
		MediaInfo mediaInfo = null;
		// A write lock is used rather than a read lock, because the head is removed.
		Lock lock = queueLock.writeLock();
		lock.lock();
		try {
			if (pendingQueue.size() > 0) {
				mediaInfo = (MediaInfo) pendingQueue.get(0);
				pendingQueue.remove(0);
			}
		} finally {
			lock.unlock();
		}
		return mediaInfo;
	}
	
	
	/**
	 * 生成缩略图
	 * @param info  媒体信息
	 */
	public static <T extends MediaInfo> void createThumbnail(T info) {
		
		if(info == null) {
			return;
		}
		
		if(info.getPath() == null) {
			return;
		}
		
		File file = new File(info.getPath());
		if(!file.exists()) { 
			LogUtils.Logger.debug("ThumbnailFactory", "CreateThumbnail:Create thumbnail file no in "+info.path);
			return;
		}
		
		Bitmap bm = null;
		try { 
			
			// Only ImageInfo items get a thumbnail; any other type passes through with nothing
			// done.
			if(info instanceof ImageInfo) {
			    // 生成小图
				Bitmap bmSource = ImageManager2.decodeSampledBitmap(info.getPath(), 520);
				if(bmSource==null) {
					LogUtils.Logger.debug("ThumbnailFactoryrun", "Decode bitmap failed path= "+info.path);
					// The finally block still runs on this return, with bm null.
					return;
				}
				bm = ImageManager2.storeThumbnail(bmSource, info.getId(),
						168);
				bmSource.recycle();
			}
		} catch (Exception e) {
			LogUtils.Logger.debug("ThumbnailFactoryrun",
					"CreateThumbnail:Create thumbnail failed id= "+info.id+", path= "+info.path+" "+e.toString());
		} finally {
			if(bm != null) {
				bm.recycle();
			}
		}
	}
}
