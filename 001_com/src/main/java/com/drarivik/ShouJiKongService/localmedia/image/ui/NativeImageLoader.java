/*
 * Loads local image files as Bitmaps and keeps them in an in-memory LRU cache keyed by path plus
 * an optional target size. A caller gets the cached bitmap at once, or null on a miss. On a miss a
 * request is pushed onto a shared stack, and a single background thread, started on the first
 * miss, pops it. That thread decodes and center-crops the image, posts the result to the
 * main-thread handler for the callback, then caches it. A separate method decodes a rotated,
 * uncached bitmap on a one-thread executor.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.drarivik.common.utils.log.Logger;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {

	/**
	 * Created eagerly because the private constructor builds mMemoryCache, so all loading goes
	 * through getInstance.
	 */
	private static NativeImageLoader mInstance = new NativeImageLoader();
	/**
	 * Used only by loadNativeImageButNotCache, so those uncached decodes run one after another.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private final static String TAG = "NativeImageLoader";
	/**
	 * Joins path and size into cache keys, e.g. "a.jpg" with point (100, 80) gives "a.jpg&100&80".
	 */
	private final static String CONTACT_CHAR = "&";
	/**
	 * Set on the first cache miss so the ImageLoaderTask thread starts only once; that thread
	 * loops forever.
	 */
	private boolean mThreadStart=false;
	/**
	 * LruCache
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Pending requests shared by callers and the worker and guarded by its own monitor; because it
	 * is a stack, the newest request is decoded first.
	 */
	Stack<RequestHolder> mImageInfos = new Stack<RequestHolder>();

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * Bound to the main looper, so every onImageLoader callback runs on the UI thread whichever
	 * thread posted it.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			RequestHolder info = (RequestHolder) msg.obj;
			info.mImageCallBack.onImageLoader(info.mBitmap, info.mPath);
		}
	};
	/**
	 * The worker waits on this monitor when the stack is empty, and producers notify it after each
	 * push.
	 */
	Object mWaitLock = new Object();

	/**
	 * load Bitmap and thumbnail
	 */
	public Bitmap loadNativeImage(final String path,
			final NativeImageCallBack mCallBack) {
		// Passes no size, so the key is the bare path and the decode is neither downsampled nor
		// cropped.
		return this.loadNativeImage(path, null, mCallBack);
	}

	/**
	 * load Bitmap by path and point.(path + point as key for mMemoryCache)
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		return this.loadNativeImage(path, mPoint, mCallBack, true);
	}

	/**
	 * Returns the cached bitmap or null. When done is false only the lookup happens; when true, a
	 * miss also queues a request whose result arrives later through the callback.
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final NativeImageCallBack mCallBack, boolean done) {
		String path_ = path;
		if (mPoint != null) {
			path_ += (CONTACT_CHAR + mPoint.x + CONTACT_CHAR + mPoint.y);
		}
		final String path__ = path_;
		final Bitmap mBitmap = getBitmapFromMemCache(path__);
		if(done){
			RequestHolder info = new RequestHolder();
			info.mPath = path;
			info.mImageCallBack = mCallBack;
			info.mPoint = mPoint;
			info.mkey = path__;
			// Only a miss queues work; on a hit the callback is not called and the caller uses the
			// returned bitmap.
			if (mBitmap == null) {
				synchronized (mImageInfos) {
					mImageInfos.push(info);
				}
				// The notify comes after the push has released the stack's lock, so a waiting
				// worker finds the new entry when it wakes.
				synchronized (mWaitLock) {
					mWaitLock.notifyAll();
				}
				if(!mThreadStart){
					mThreadStart = true;
					new Thread(new ImageLoaderTask()).start();
				}
			}
		}
		return mBitmap;
	}
	/**
	 * load Bitmap by path and point.(path + point as key for mMemoryCache)
	 */
	public Bitmap loadNativeImage(final String mThumbPath, final String path, final Point mPoint,
			final NativeImageCallBack mCallBack, boolean startimageLoader) {
		// Works like the four-argument overload but also records mThumbPath, which the worker
		// tries first; the cache key still comes only from path and size.
		String path_ = path;
		if (mPoint != null) {
			path_ += (CONTACT_CHAR + mPoint.x + CONTACT_CHAR + mPoint.y);
		}
		
		final String path__ = path_;
		final Bitmap mBitmap = getBitmapFromMemCache(path__);
		if(startimageLoader){
			RequestHolder info = new RequestHolder();
			info.mPath = path;
			info.mImageCallBack = mCallBack;
			info.mPoint = mPoint;
			info.mkey = path__;
			info.mThumbPath = mThumbPath;
			if (mBitmap == null) {
				synchronized (mImageInfos) {
					mImageInfos.push(info);
				}
				synchronized (mWaitLock) {
					mWaitLock.notifyAll();
				}
				if(!mThreadStart){
					mThreadStart = true;
					new Thread(new ImageLoaderTask()).start();
				}
			}
		}
		return mBitmap;
	}

	
	/**
	 * 获得低配Bitmap，不需要拉起线程，也不会加入缓存
	 */
	public Bitmap loadNativeImageButNotCache(final String path,
			final int orientation, final Point mSourceSize,
			final Point mPoint, 
			final NativeImageCallBack mCallBack, boolean isAdd) {
		String path_ = path;
		if (mSourceSize != null && mPoint != null) {
			path_ += (CONTACT_CHAR + mPoint.x + CONTACT_CHAR + mPoint.y);
		}

		final String path__ = path_;
		/**
		 * 获取bitmap缓存
		 */
		final Bitmap mBitmap = getBitmapFromMemCache(path__);
		/**
		 * 设置参数，分别有回调引擎和加载图片路径
		 */
		final RequestHolder info = new RequestHolder();
		info.mPath = path;
		info.mImageCallBack = mCallBack;

		// Decodes at mSourceSize (no downsampling if null) and rotates by orientation; the result
		// is posted to the main thread but never stored in mMemoryCache.
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap mBitmap = decodeThumbForTotalBitmap(path, orientation,
						mSourceSize == null ? 0 : mSourceSize.x, mSourceSize == null ? 0
								: mSourceSize.y);
				/**
				 * 获得图片，发送通知引擎通知参数给调用者
				 */
				final Message msg = mHandler.obtainMessage();
				info.mBitmap = mBitmap;
				msg.obj = info;
				mHandler.sendMessage(msg);
			}
		});
		// Returns whatever is already cached under the key, while the callback still fires later
		// with a fresh decode.
		return mBitmap;
	}

	/**
	 * add Bitmap between mMemoryCache
	 * 
	 * @param key
	 * @param bitmap
	 */
	final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		String path__ = key;
		// Keeps the first bitmap stored for a key and ignores null decodes, so a failed load is
		// tried again on the next request.
		if (getBitmapFromMemCache(path__) == null && bitmap != null) {
			mMemoryCache.put(path__, bitmap);
		}
	}

	/**
	 * get Bitmap between mMemoryCache
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String path) {
		return mMemoryCache.get(path);
	}

	/**
	 * 获取缩略图
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	final Bitmap decodeThumbBitmapForFile(String path, int width, int height) {

		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, so computeScale can pick a sample size
		// before any pixels are allocated.
		mOptions.inJustDecodeBounds = true;
		Bitmap mBitmap = null;
		BitmapFactory.decodeFile(path, mOptions);
		mOptions.inSampleSize = computeScale(mOptions, width, height);
		mOptions.inJustDecodeBounds = false;
		try {
			Bitmap decoded = BitmapFactory.decodeFile(path, mOptions);
			if (decoded != null) {
				int w = decoded.getWidth();
				int h = decoded.getHeight();
				// Center-crops only when the decode exceeds the target on both axes: a 400x300
				// decode with a 200x200 target takes offsets 100 and 50. Otherwise the whole image
				// is copied.
				if (w > width && h > height && width > 0 && height > 0) {
					int offsetX = (w - width) / 2;
					int offsetY = (h - height) / 2;
					offsetX = offsetX < 0 ? 0 : offsetX;
					offsetY = offsetY < 0 ? 0 : offsetY;
					mBitmap = Bitmap.createBitmap(decoded, offsetX, offsetY,
							width, height);
				} else {
					mBitmap = Bitmap.createBitmap(decoded, 0, 0, w, h);
				}
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory yields null; the worker then sends null to the callback and
			// caches nothing.
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * 获取低配bitmap
	 * @param path
	 * @param orientation
	 * @param width
	 * @param height
	 * @return
	 */
	final Bitmap decodeThumbForTotalBitmap(String path, int orientation,
			int width, int height) {

		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inJustDecodeBounds = true;
		Bitmap mBitmap = null;
		BitmapFactory.decodeFile(path, mOptions);
		mOptions.inSampleSize = computeScale(mOptions, width, height);
		Logger.debug(TAG, "options.inSampleSize" + mOptions.inSampleSize);
		mOptions.inJustDecodeBounds = false;
		try {
			Bitmap decoded = BitmapFactory.decodeFile(path, mOptions);
			if (decoded != null) {
				Logger.debug(TAG, "decodeFile path=" + path
						+ " && bitmap.width=" + decoded.getWidth()
						+ " && bitmap.height=" + decoded.getHeight());
				// rotateBitmap recycles decoded whenever it rotates, so only the rotated copy
				// survives.
				mBitmap = this.rotateBitmap(decoded, orientation);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Logger.debug(TAG, e.getLocalizedMessage());
		} catch (Exception e) {
			Logger.debug(TAG, e.getLocalizedMessage());
		}
		return mBitmap;
	}

	/**
	 * 旋转位图
	 * @param origin
	 * @param alpha
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
		// An angle of zero or a null bitmap returns the input unchanged and nothing is recycled.
		if (alpha == 0 || origin == null) {
			return origin;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		// Rotates about the centre; createBitmap sizes the result to the rotated bounds, so 90
		// degrees turns 400x300 into 300x400.
		matrix.setRotate(alpha, width / 2, height / 2);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
				origin.getHeight(), matrix, true);
		// The source is recycled, so callers must not touch origin after a rotation.
		if (origin != null) {
			origin.recycle();
		}
		return newBM;
	}

	/**
	 * 计算缩放
	 * @param options
	 * @param target_w
	 * @param target_h
	 * @return
	 */
	private int computeScale(BitmapFactory.Options options, int target_w,
			int target_h) {
		// A zero target on either side means no downsampling.
		if (target_w == 0 || target_h == 0) {
			return 1;
		}
		int w = options.outWidth;
		int h = options.outHeight;

		// Takes the larger truncated ratio so both sides shrink enough: 4000x3000 toward 200x200
		// gives 20 and 15, so 20, which the decoder rounds down to a power of two.
		if (w > target_w || h > target_h) {
			int scale_w = (int) (1.0f * w / target_w);
			int scale_h = (int) (1.0f * h / target_h);
			return scale_w > scale_h ? scale_w : scale_h;
		}

		return 1;
	}
	/**
	 * 创建类hashMap缓存空间
	 * 初始化计数器，管理缓存的大小，至关重要
	 */
	private NativeImageLoader() {
		long maxMemory = Runtime.getRuntime().maxMemory();// 获取到实际的内存大小
		// Capacity is in kilobytes, one eighth of the maximum heap: a 64 MB heap gives 8192.
		int cacheSize = (int) (maxMemory / 1024) / 8;// 获取1/8的内存用来作为缓存
		Logger.debug(TAG, "cacheSize=" + cacheSize);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Returns kilobytes to match the capacity units; integer division counts a bitmap
				// under 1 KB as zero.
				return value.getRowBytes() * value.getHeight()/1024;
			}
		};
	}

	/**
	 * 异步图片加载
	 * 
	 * 
	 */
	class ImageLoaderTask implements Runnable {
		@Override
		public void run() {
			while (true) {
				boolean canWait = false;
				RequestHolder info = null;
				synchronized (mImageInfos) {
					if (mImageInfos.size() > 0) {
						info = mImageInfos.pop();
						canWait = false;
					} else {
						canWait = true;
					}
				}
				if (canWait) {
					synchronized (mWaitLock) {
						try {
							// Rechecks while holding mWaitLock, so a push that landed after the
							// failed pop is seen here rather than waiting for a notify that
							// already happened.
							if (mImageInfos.isEmpty()) {
								mWaitLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// After waking, the loop goes back to pop under the stack's lock.
					continue;
				}
				/**
				 * 获得图片
				 */
				Bitmap mBitmap = null;
				// The thumbnail path is tried first; if it is absent or fails to decode, the full
				// path is decoded at the same target size.
				if(info.mThumbPath != null){
					mBitmap = decodeThumbBitmapForFile(
							info.mThumbPath,
							info.mPoint == null ? 0 : info.mPoint.x,
									info.mPoint == null ? 0
											: info.mPoint.y);
				}
				if(mBitmap == null){
					mBitmap = decodeThumbBitmapForFile(
							info.mPath,
							info.mPoint == null ? 0 : info.mPoint.x,
									info.mPoint == null ? 0
											: info.mPoint.y);
				}
				// The callback is posted before caching, so the bitmap reaches the UI even when
				// the cache rejects it.
				final Message msg = mHandler.obtainMessage();
				info.mBitmap = mBitmap;
				msg.obj = info;
				mHandler.sendMessage(msg);
				addBitmapToMemoryCache(info.mkey, mBitmap);
			}
		}
		
	}

	/**
	 * 参数类
	 * 
	 */
	static class RequestHolder {
		String mPath;// /加载图片路径
		String mkey;// /缓存中的key
		String mThumbPath;//缩略图真实路径
		Bitmap mBitmap;// /加载到的bitmap
		NativeImageCallBack mImageCallBack;// /回调引擎
		Point mPoint;// /加载图片的尺寸参数
	}

	/**
	 * 图像加载接口回调，必须主线程
	 * 
	 * 
	 */

	public interface NativeImageCallBack {
		/**
		 * Receives the request's original path rather than the cache key, and a null bitmap when
		 * decoding fails.
		 */
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
