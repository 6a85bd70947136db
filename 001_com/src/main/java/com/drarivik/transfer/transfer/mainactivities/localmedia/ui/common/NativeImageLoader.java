/*
 * Loads local image files into Bitmaps off the main thread and hands them back through a callback
 * that runs on the main looper. A process-wide singleton keeps an LRU memory cache sized to one
 * eighth of the heap. A cache hit is returned at once. A miss is pushed on a stack and served
 * newest-first by one background worker thread, which decodes a downsampled, center-cropped
 * thumbnail, posts it through the Handler and then caches it under the request path. A separate
 * single-thread executor decodes whole rotated images without caching, and the worker sleeps on a
 * wait lock that callers notify after each push.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.drarivik.transfer.common.utils.log.Logger;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one cache, one
     * request stack and one worker thread.
     */
    private static NativeImageLoader mInstance = new NativeImageLoader();
    /**
     * Keyed by the request path; entry sizes and capacity are both measured in kilobytes.
     */
    LruCache<String, Bitmap> mMemoryCache;
    /**
     * Used only by loadNativeImageButNotCache; with a single thread, those decodes run one at a
     * time in submission order.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

    private final static String CONTACT_CHAR = "&";
    private static final String TAG = "NativeImageLoader";

    /**
     * A LIFO stack, so the most recently pushed request is decoded first; every push and pop
     * synchronizes on the stack itself.
     */
    Stack<RequestHolder> mImageInfos = new Stack<>();

    /**
     * Set on the first asynchronous cache miss, which starts the worker thread; that thread loops
     * forever and is never stopped.
     */
    private boolean mThreadStart = false;

    /**
     * Runs each callback on the main thread; the holder's bitmap is null when decoding failed.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            RequestHolder holder = (RequestHolder) msg.obj;
            holder.mImageCallBack.onImageLoader(holder.mBitmap, holder.mPath);
        }
    };

    /**
     * Monitor that the worker waits on while the stack is empty, and that callers notify after
     * each push.
     */
    Object mWaitLock = new Object();

    private NativeImageLoader() {
        // Heap limit in KB, for example 256 MB gives 262144 KB and a cache of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        Logger.log(TAG, "cacheSize=" + cacheSize);

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports size in KB to match the capacity units, for example 4000 row bytes times
                // 750 rows is 3,000,000 bytes, or 2929 KB; integer division counts a bitmap under
                // 1 KB as 0.
                return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    public Bitmap loadNativeImage(String path, NativeImageCallBack mCallBack) {
        return loadNativeImage(path, null, mCallBack);
    }

    public Bitmap loadNativeImage(String path, final Point mPoint, NativeImageCallBack mCallBack) {
        return this.loadNativeImage(path, mPoint, mCallBack, true);
    }

    /**
     * Returns the cached bitmap or null; on a miss with asyn true, the bitmap arrives later
     * through the callback, and with asyn false a miss just returns null and queues nothing.
     */
    public Bitmap loadNativeImage(final String mPath, final Point mPoint, final NativeImageCallBack mImageCallBack, final boolean asyn) {
        Bitmap bitmap = getBitmapFromMemCache(mPath);
        if (bitmap == null && asyn) {
            final RequestHolder holder = new RequestHolder();
            holder.mPath = mPath;
            holder.mImageCallBack = mImageCallBack;
            holder.mPoint = mPoint;
            holder.mkey = mPath;

            if (bitmap == null && asyn) {
                synchronized (mImageInfos) {
                    mImageInfos.push(holder);
                }

                // The notify takes the wait lock the worker holds while it checks and waits, so a
                // push made during that window still wakes it.
                synchronized (mWaitLock) {
                    mWaitLock.notifyAll();
                }

                if (!mThreadStart) {
                    mThreadStart = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                boolean wait = false;
                                RequestHolder rHoler = null;
                                synchronized (mImageInfos) {
                                    if (mImageInfos.size() > 0) {
                                        rHoler = mImageInfos.pop();
                                    } else {
                                        wait = true;
                                    }
                                }
                                if (wait) {
                                    synchronized (mWaitLock) {
                                        try {
                                            // Rechecks under the wait lock so the worker does not
                                            // sleep if a request was pushed after the stack was
                                            // found empty.
                                            if (mImageInfos.isEmpty()) {
                                                mWaitLock.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            // An interrupt is only logged, and the loop goes on.
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // After a wait, rHoler is null, so the loop goes round again to
                                // pop the new request.
                                if (rHoler != null) {
                                    Bitmap inBitmap = null;

                                    // The thumbnail path is tried first and the main path only if
                                    // that yields null; a null mPoint passes 0 by 0, which turns
                                    // off both downsampling and cropping.
                                    if (rHoler.mThumbPath != null) {
                                        inBitmap = NativeImageLoader.this.decodeThumbBitmapForFile(rHoler.mThumbPath, rHoler.mPoint == null ? 0 : rHoler.mPoint.x, rHoler.mPoint == null ? 0 : rHoler.mPoint.y);
                                    }

                                    if (inBitmap == null) {
                                        inBitmap = NativeImageLoader.this.decodeThumbBitmapForFile(rHoler.mPath, rHoler.mPoint == null ? 0 : rHoler.mPoint.x, rHoler.mPoint == null ? 0 : rHoler.mPoint.y);
                                    }

                                    Message msg = mHandler.obtainMessage();
                                    rHoler.mBitmap = inBitmap;
                                    msg.obj = rHoler;
                                    // The callback is posted before caching, and the cache key is
                                    // always mPath, even when the bitmap came from the thumbnail
                                    // path.
                                    mHandler.sendMessage(msg);
                                    // Null results are not cached, so a path that failed to decode
                                    // is decoded again on its next request.
                                    addBitmapToMemoryCache(rHoler.mkey, inBitmap);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
        return bitmap;
    }

    /**
     * Same flow as the overload above, but the request also carries a thumbnail path, while the
     * cache lookup still uses mPath.
     */
    public Bitmap loadNativeImage(final String mThumbPath, final String mPath, final Point mPoint, final NativeImageCallBack mImageCallBack, final boolean asyn) {
        Bitmap bitmap = getBitmapFromMemCache(mPath);
        if (bitmap == null && asyn) {
            final RequestHolder holder = new RequestHolder();
            holder.mPath = mPath;
            holder.mImageCallBack = mImageCallBack;
            holder.mPoint = mPoint;
            holder.mkey = mPath;
            holder.mThumbPath = mThumbPath;

            if (bitmap == null && asyn) {
                synchronized (mImageInfos) {
                    mImageInfos.push(holder);
                }

                synchronized (mWaitLock) {
                    mWaitLock.notifyAll();
                }

                if (!mThreadStart) {
                    mThreadStart = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                boolean wait = false;
                                RequestHolder rHoler = null;
                                synchronized (mImageInfos) {
                                    if (mImageInfos.size() > 0) {
                                        rHoler = mImageInfos.pop();
                                    } else {
                                        wait = true;
                                    }
                                }
                                if (wait) {
                                    synchronized (mWaitLock) {
                                        try {
                                            if (mImageInfos.isEmpty()) {
                                                mWaitLock.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (rHoler != null) {
                                    Bitmap inBitmap = null;

                                    if (rHoler.mThumbPath != null) {
                                        inBitmap = NativeImageLoader.this.decodeThumbBitmapForFile(rHoler.mThumbPath, rHoler.mPoint == null ? 0 : rHoler.mPoint.x, rHoler.mPoint == null ? 0 : rHoler.mPoint.y);
                                    }

                                    if (inBitmap == null) {
                                        inBitmap = NativeImageLoader.this.decodeThumbBitmapForFile(rHoler.mPath, rHoler.mPoint == null ? 0 : rHoler.mPoint.x, rHoler.mPoint == null ? 0 : rHoler.mPoint.y);
                                    }

                                    Message msg = mHandler.obtainMessage();
                                    rHoler.mBitmap = inBitmap;
                                    msg.obj = rHoler;
                                    mHandler.sendMessage(msg);
                                    addBitmapToMemoryCache(rHoler.mkey, inBitmap);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes the whole image, rotated by orientation, on the executor, and delivers it only
     * through the callback; the result is never cached, and this method always returns null.
     */
    public Bitmap loadNativeImageButNotCache(final String mPath, final int orientation, final Point mPoint, Point mDefPoint, final NativeImageCallBack mImageCallBack, final boolean asyn) {
        final RequestHolder holder = new RequestHolder();
        holder.mPath = mPath;
        holder.mImageCallBack = mImageCallBack;

        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap mBitmap = decodeThumbForTotalBitmap(mPath, orientation, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
                Message msg = mHandler.obtainMessage();
                holder.mBitmap = mBitmap;
                msg.obj = holder;
                mHandler.sendMessage(msg);
            }
        });
        return null;
    }

    /**
     * The first bitmap stored for a key is kept, and later ones for the same key are dropped.
     */
    final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Two-pass decode: read the bounds, pick a sample size, decode, then center-crop when the
     * image is larger than the view in both dimensions. For a 4000x3000 file and a 300x300 view
     * the scale is 13, the decoder rounds it down to 8 and gives 500x375, and the crop starts at
     * x=100, y=37.
     */
    final Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        Bitmap mBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, viewWidth, viewHeight);
        options.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(path, options);

            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // If either dimension is not larger than the view, or no view size was given, the
                // whole decoded bitmap is copied instead.
                if (width > viewWidth && height > viewHeight && viewWidth > 0 && viewHeight > 0) {
                    int x = (width - viewWidth) / 2;
                    int y = (height - viewHeight) / 2;
                    mBitmap = Bitmap.createBitmap(bitmap, x < 0 ? 0 : x, y < 0 ? 0 : y, viewWidth, viewHeight);
                } else {
                    mBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                }
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error is swallowed, so the method returns null and the caller falls
            // back or reports a null bitmap.
            e.printStackTrace();
        }
        return mBitmap;
    }

    final Bitmap decodeThumbForTotalBitmap(String path, int orientation, int mWidth, int mHeight) {
        Bitmap bitmap = null;
        Bitmap mBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, mWidth, mHeight);
        Logger.log(TAG, "options.inSampleSize" + options.inSampleSize);
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                Logger.log(TAG, "decodeFile path=" + path + " && bitmap.width=" + bitmap.getWidth() + " && bitmap.height=" + bitmap.getHeight());
                // With a non-zero orientation, rotateBitmap recycles the decoded bitmap and
                // returns a new one.
                mBitmap = rotateBitmap(bitmap, orientation);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logger.log(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.log(TAG, e.getLocalizedMessage());
        }
        return mBitmap;
    }

    /***
     * @param origin   原图
     * @param rotation 旋转角度，可正可负
     * @return Bitmap 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap origin, int rotation) {
        // A zero rotation returns the same instance without copying or recycling it.
        if (rotation == 0 || origin == null) {
            return origin;
        }
        Matrix m = new Matrix();
        // Rotates about the center; createBitmap sizes the result to the rotated bounds, so a 90
        // degree turn makes a 400x300 image 300x400.
        m.setRotate(rotation, origin.getWidth() / 2, origin.getHeight() / 2);
        Bitmap bm = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), m, true);
        if (origin != null) {
            // The source is recycled, so callers must not use origin after this call.
            origin.recycle();
        }
        return bm;
    }

    /**
     * Ratios are truncated, so a 600x400 file for a 500x500 target gives scaleX 1.2 and scaleY
     * 0.8, hence 1; no downsampling happens until a ratio reaches 2. A zero target dimension also
     * yields 1.
     */
    private int computeScale(BitmapFactory.Options options, int mwidth, int mheight) {
        int scale = 1;
        if (mwidth == 0 || mheight == 0) {
            return scale;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (width > mwidth || height > mheight) {
            float scaleX = width * 1f / mwidth;
            float scaleY = height * 1f / mheight;
            scale = Math.max((int) scaleX, (int) scaleY);
        }
        return scale;
    }

    /**
     * Empties the cache on a new thread, holding the loader's own monitor; the worker thread and
     * the pending stack are left running, and later loads fill the cache again.
     */
    public void release() {
        new Thread() {
            public void run() {
                synchronized (NativeImageLoader.this) {
                    try {
                        if (mMemoryCache != null) {
                            mMemoryCache.evictAll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Implementations are called on the main thread with the decoded bitmap, or with null on
     * failure.
     */
    public interface NativeImageCallBack {
        /**
         * 回调函数，当异步加载图片异步加载完成时调用此函数
         *
         * @param bitmap    加载完成的图片
         * @param imagePath 图片路径，与传入的参数
         */
        void onImageLoader(Bitmap bitmap, String imagePath);
    }

    /**
     * Carries one request to the decoder and its result back to the Handler; mkey is the cache
     * key, and mThumbPath is null unless the thumbnail overload set it.
     */
    static class RequestHolder {
        String mPath;
        NativeImageCallBack mImageCallBack;
        Point mPoint;
        Bitmap mBitmap;
        String mkey;
        String mThumbPath;
    }
}
