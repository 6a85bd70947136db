/*
 * Produces thumbnails for album entries. A cached bitmap is returned at once; otherwise the caller
 * gets null and a single worker thread loads the image, caches it and posts it to a main-looper
 * handler that calls the request's listener. Images come from one of four places: a scaled and
 * center-cropped preview file, a bundled drawable chosen by album name, the installed app icon, or
 * a PNG in the external-storage thumbnail directory, downloaded over HTTP and saved there when
 * absent. Results share one LruCache, keyed by preview path or by package name plus album name.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumIconLoader {
    /**
     * Disk cache directory, fixed when the class loads. loadImage reads from it and saveBitmap
     * writes to it, so both must build file names with makeFileName.
     */
    private static final String TAB_ALBUM_THUMB_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/ShouJiKong/tab_album_thumb/";

    private static final String TAG = "AppIconLoader";

    Context mContext;

    private static AlbumIconLoader sInstance;

    private static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Album names whose thumbnail is decoded from the album's own preview image file, with the
     * file path as cache key.
     */
    private static final Set<String> PREVIEW_ABLE_ALBUM_SET = new HashSet<String>() {{
        add("Camera");
        add("ScreenCapture");
        add("Screenshots");
        add("local_image_album");
        add("camera_video");
        add("micromsg_video");
        add("local_video_album");
    }};

    private PackageManager mPcakageManager;

    /**
     * Album names whose thumbnail is a bundled drawable, decoded locally without any disk or
     * network lookup.
     */
    private static final Map<String, Integer> LOCAL_ALBUM_MAP = new HashMap<String, Integer>() {{
        put("local_music_album", DrawableRes.ICON_LOCAL_MUSIC_ALBUM);
        put("local_ringtone_album", DrawableRes.ICON_LOCAL_RINGTONE_ALBUM);
        put("文件快传", DrawableRes.ICON_FILE_TRANSFER);
    }};

    /**
     * Lazy singleton, synchronized so concurrent first calls build one instance. The context from
     * the first call is kept and the context passed on later calls is ignored.
     */
    public static synchronized AlbumIconLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlbumIconLoader(context);
        }

        return sInstance;
    }

    private AlbumIconLoader(Context context) {
        mContext = context;
        mPcakageManager = mContext.getPackageManager();
        mImageThreadPool = Executors.newFixedThreadPool(1);
        // Budget in kilobytes: maxMemory/1024 converts bytes to KB, then /128 keeps 1/128 of the
        // heap. For example, a 256 MB heap gives 262144 KB / 128 = 2048 KB. sizeOf also reports
        // KB, so the units match.
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 128;
        Logger.debug(TAG, "cacheSize=" + cacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division means a bitmap under 1 KB counts as 0. For example, a 100x100
                // ARGB_8888 bitmap has 400 row bytes × 100 rows = 40000 bytes, counted as 39.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * The first bitmap stored under a key wins and later ones are dropped. Null bitmaps are
     * skipped because LruCache rejects null values.
     */
    final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Returns the cached bitmap, or null while a load is queued. A null album, or a preview album
     * with no preview path, also returns null and never calls the listener. Only the preview
     * branch posts a callback when decoding yields null. The other branches post only on success.
     */
    public Bitmap loadAlbumThumb(final AlbumBean album, final Point point, final OnImageLoadListener listener) {
        Bitmap result = null;
        if (album == null) {
            return null;
        }

        final String packageName = album.getPackageName();
        final String name = album.getName();
        final String key;
        // Because the key is the file path, albums that share one preview image share one cache
        // entry.
        if (PREVIEW_ABLE_ALBUM_SET.contains(name)) {
            final String previewImagePath = album.getPreviewImagePath();
            if (TextUtils.isEmpty(previewImagePath)) {
                return null;
            }
            key = previewImagePath;
            result = getBitmapFromMemCache(key);
            if (result != null) {
                return result;
            }
            final RequestHolder holder = new RequestHolder();
            holder.mListener = listener;
            holder.mAlbum = album;
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // A missing point passes 0x0. computeScale then returns 1 and the crop is
                    // skipped, so the image is decoded at full size.
                    Bitmap bitmap = decodeThumbBitmapForFile(previewImagePath, point != null ? point.x : 0, point != null ? point.y : 0);
                    addBitmapToMemoryCache(key, bitmap);

                    holder.mBitmap = bitmap;
                    Message msg = mHandler.obtainMessage();
                    msg.obj = holder;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            // 缓存的key
            key = packageName + "_" + name;
            result = getBitmapFromMemCache(key);
            if (result != null) {
                return result;
            }

            final RequestHolder holder = new RequestHolder();
            holder.mListener = listener;
            holder.mAlbum = album;
            if (LOCAL_ALBUM_MAP.containsKey(name)) {
                // Albums matched here never reach the disk cache or the network.
                final int restId = LOCAL_ALBUM_MAP.get(name);
                mImageThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), restId);
                        if (bitmap != null) {
                            addBitmapToMemoryCache(key, bitmap);
                            holder.mBitmap = bitmap;
                            Message msg = mHandler.obtainMessage();
                            msg.obj = holder;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            } else {
                mImageThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap;
                        if (album.getType() == 3) {
                            // 如果是apk, 则加载读取本地Apk。
                            bitmap = loadAppIcon(album.getPackageName());
                            if (bitmap == null) {
                                // 如果加载失败, 尝试联网读取Apk的缩略图。
                                bitmap = loadImage(album);
                            }
                        } else {
                            bitmap = loadImage(album);
                        }
                        // When every source fails, no message is sent, so the listener hears
                        // nothing for this request.
                        if (bitmap != null) {
                            addBitmapToMemoryCache(key, bitmap);
                            holder.mBitmap = bitmap;
                            Message msg = mHandler.obtainMessage();
                            msg.obj = holder;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }

        return result;
    }

    /**
     * Returns a bitmap only when the icon is a BitmapDrawable. Other drawable types, or a package
     * that is not installed (exception logged), give null, and the caller falls back to loadImage.
     */
    final Bitmap loadAppIcon(String packageName) {
        try {
            ApplicationInfo appInfo = mPcakageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Drawable drawable = appInfo.loadIcon(mPcakageManager);
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes in two passes. The first reads only the bounds, to choose a sample size. The second
     * decodes the pixels. For example, a 4000x3000 file for a 200x200 view gets sample size 20,
     * which the decoder lowers to the power of two 16, giving about 250x187. The height is below
     * 200, so the whole image is kept. An OutOfMemoryError is logged and null is returned.
     */
    final Bitmap decodeThumbBitmapForFile(String pathName, int viewWidth, int viewHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options optionss = new BitmapFactory.Options();
        optionss.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, optionss);
        optionss.inSampleSize = computeScale(optionss, viewWidth, viewHeight);
        optionss.inJustDecodeBounds = false;
        try {
            Bitmap source = BitmapFactory.decodeFile(pathName, optionss);
            if (source != null) {
                int width = source.getWidth();
                int height = source.getHeight();
                // The crop takes the centered viewWidth x viewHeight region and happens only when
                // both dimensions exceed the view.
                if (width > viewWidth && height > viewHeight && viewWidth > 0 && viewHeight > 0) {
                    int x = (width - viewWidth) / 2;
                    int y = (height - viewHeight) / 2;
                    x = x >= 0 ? x : 0;
                    y = y >= 0 ? y : 0;
                    Bitmap temp = Bitmap.createBitmap(source, x, y, viewWidth, viewHeight);
                    bitmap = temp;
                } else {
                    bitmap = Bitmap.createBitmap(source, 0, 0, width, height);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uses the larger of the two truncated ratios, so the decoded image is not much larger than
     * the view on either axis. For example, 1000x500 for 300x300 gives ratios 3.33 and 1.66, so
     * the result is 3. A zero view dimension, or an image already within the view, gives 1.
     */
    private int computeScale(BitmapFactory.Options optionss, int viewWidth, int viewHeight) {
        int inSampleSize = 1;
        if (viewWidth == 0 || viewHeight == 0) {
            return inSampleSize;
        }
        int bitmapWidth = optionss.outWidth;
        int bitmapHeight = optionss.outHeight;

        if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
            float widthScale = (float)bitmapWidth / viewWidth;
            float heightScale = (float)bitmapHeight / viewHeight;
            inSampleSize = (int)widthScale;
            int scaleTemp = (int)heightScale;
            if (inSampleSize <= scaleTemp) {
                inSampleSize = scaleTemp;
            }
        }
        return inSampleSize;
    }

    private ExecutorService mImageThreadPool;

    LruCache<String, Bitmap> mMemoryCache;
    /**
     * Bound to the main looper, so listeners run on the UI thread. Each message carries the
     * RequestHolder filled in by the worker.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            RequestHolder holder = (RequestHolder)msg.obj;
            holder.mListener.onImageLoadFinish(holder.mBitmap, holder.mAlbum);
        }
    };

    /**
     * Checks the disk copy first. An empty file, or one that fails to decode, falls through to the
     * download. A downloaded bitmap is saved under the same name, so the next call finds it on
     * disk.
     */
    final Bitmap loadImage(AlbumBean album) {
        Bitmap bitmap = null;
        String iconPath = TAB_ALBUM_THUMB_DIR_PATH + makeFileName(album);
        File imageFile = new File(iconPath);
        if (imageFile.exists() && imageFile.length() > 0) {
            bitmap = BitmapFactory.decodeFile(iconPath);
            if (bitmap != null) {
                return bitmap;
            }
        }

        String imagePath = album.getIconUrl();
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        bitmap = getRemoteImage(imagePath);
        if (bitmap != null) {
            saveBitmap(makeFileName(album), bitmap);
        }
        return bitmap;
    }

    /**
     * For example, package "com.a" with name "B" gives "com.a_B.png", and a name alone gives
     * "_B.png". When both are empty the result is "", so loadImage looks at the directory itself
     * and saveBitmap refuses to write.
     */
    private String makeFileName(AlbumBean album) {
        String fileName = "";
        if (!TextUtils.isEmpty(album.getPackageName())) {
            fileName += album.getPackageName();
        }

        if (!TextUtils.isEmpty(album.getName())) {
            fileName += "_" + album.getName();
        }

        if (!TextUtils.isEmpty(fileName)) {
            fileName += ".png";
        }
        return fileName;
    }

    /**
     * Returns the decoded body only for HTTP 200. Other status codes and any exception give null.
     * The stream and connection are closed in finally, after decoding has finished.
     */
    public Bitmap getRemoteImage(String path) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. The caller's stream is closed too, so it cannot
     * be reused afterwards.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) !=-1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Returns the written path, or null when the name is empty, the bitmap is null, storage is not
     * mounted, the directory cannot be created, or the write or close fails. If the .nomedia file
     * cannot be created, the error is only logged and the save still goes ahead.
     */
    public String saveBitmap(String fileName, Bitmap bitmap) {
        String savedPath = null;
        if (TextUtils.isEmpty(fileName)
                || bitmap == null
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        File path = new File(TAB_ALBUM_THUMB_DIR_PATH);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return null;
            }
        }

        // 防止图片被系统媒体库加载显示
        File file = new File(TAB_ALBUM_THUMB_DIR_PATH + ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // 写入文件
        String imagePath = TAB_ALBUM_THUMB_DIR_PATH + fileName;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            savedPath = imagePath;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // 关闭失败时视为保存失败
                    return null;
                }
            }
        }
        return savedPath;
    }

    // 释放LruCache
    public void release() {
        // Returns at once and clears the cache on a new thread. The singleton and its executor
        // stay alive, so later loads fill the cache again.
        new Thread() {
            @Override
            public void run() {
                synchronized (AlbumIconLoader.this) {
                    try {
                        // 释放LruCache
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
     * Carries the album and listener from the request into the worker task. The worker sets the
     * bitmap, and the handler reads all three fields.
     */
    static class RequestHolder {
        AlbumBean mAlbum;
        Bitmap mBitmap;
        OnImageLoadListener mListener;
    }

    /**
     * Called on the main thread with the loaded bitmap and the album that requested it.
     */
    public interface OnImageLoadListener {
        void onImageLoadFinish(Bitmap bitmap, AlbumBean album);
    }
}
