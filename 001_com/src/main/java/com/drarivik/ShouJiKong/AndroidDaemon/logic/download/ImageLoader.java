/*
 * Turns image requests, keyed by style and id, into a bitmap. A usable hit in ResourceCache is
 * returned at once. On a miss the loader builds an ImageTask2 and queues it on
 * ImageConvertManager, and the caller's ImageCallback gets the result later. getCachedFile names
 * the local source file from an MD5 of the URL. If that file is missing and downloading is
 * allowed, scheduleDownload asks FaceImageManager to fetch it and queues the returned bytes.
 * getImageSize turns each style into target pixel dimensions for the task. The instance is a
 * lazily created singleton, and its load methods are synchronized on it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Size;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;

import java.io.File;

/**
 * 图片加载器
 */
public class ImageLoader {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static ImageLoader instance = null;
    static final String TAG = ImageLoader.class.getSimpleName();

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                // This second null check runs under the class lock, so a thread that waited on the
                // lock does not build a second instance.
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加入转换列表
     * 
     * @param type
     *            加载类型
     * @param id
     *            bitmap id
     * @param callback
     *            加载图片服务回调
     * @param data
     *            图片数据
     * @param width
     *            宽
     * @param height
     *            高
     * @param style
     *            图片风格
     */
    private void enqueueBytes(int type, String id, ImageCallback callback,
            byte[] data, int width, int height, int style, boolean rounded,
            boolean fromCache) {
        // With a null array nothing is queued, so this call never reaches the callback. Otherwise
        // the task carries the bytes with source FROM_BYTES.
        if (data != null) {
            ImageTask2 task = new ImageTask2();
            task.type = type;
            task.id = id;
            task.callback = callback;
            task.width = width;
            task.height = height;
            task.style = style;
            task.rounded = rounded;
            task.fromCache = fromCache;
            task.source = ImageTask2.FROM_BYTES;
            task.data = data;
            // Every enqueue helper stores the callback on the task, so the task, not this loader,
            // carries the route back to the caller.
            ImageConvertManager.getInstance().enqueue(task);
        }
    }

    /**
     * Queues a conversion of the file at filePath with source FROM_PATH; a null path queues
     * nothing. Loaders pass it only a file that getCachedFile found and that exists on disk.
     */
    private void enqueuePath(int type, String id, ImageCallback callback,
            String filePath, int width, int height, int style, boolean rounded,
            boolean fromCache) {
        if (filePath != null) {
            ImageTask2 task = new ImageTask2();
            task.type = type;
            task.id = id;
            task.callback = callback;
            task.width = width;
            task.height = height;
            task.style = style;
            task.rounded = rounded;
            task.fromCache = fromCache;
            task.source = ImageTask2.FROM_PATH;
            task.filePath = filePath;
            ImageConvertManager.getInstance().enqueue(task);
        }
    }

    /**
     * 加入转换列表
     * 
     * @param type
     *            加载类型
     * @param id
     *            bitmap id
     * @param callback
     *            加载图片服务回调
     * @param filePath
     *            file path
     * @param width
     *            宽
     * @param height
     *            高
     * @param style
     *            图片风格
     */
    private void enqueueAlternate(int type, String id, ImageCallback callback,
            String filePath, int width, int height, int style, boolean rounded,
            boolean fromCache) {
        // Builds the same task as enqueuePath but tags it FROM_ALTERNATE. Loaders pass the raw
        // faceUrl here for styles 18 and 19, so filePath is the URL string itself, not a cache
        // file name.
        if (filePath != null) {
            ImageTask2 task = new ImageTask2();
            task.type = type;
            task.id = id;
            task.callback = callback;
            task.width = width;
            task.height = height;
            task.style = style;
            task.rounded = rounded;
            task.fromCache = fromCache;
            task.source = ImageTask2.FROM_ALTERNATE;
            task.filePath = filePath;
            ImageConvertManager.getInstance().enqueue(task);
        }
    }

    /**
     * Tags the task FROM_FALLBACK. Only style 23 in loadImageInternal reaches this, and it also
     * passes faceUrl itself as the path.
     */
    private void enqueueFallback(int type, String id, ImageCallback callback,
            String filePath, int width, int height, int style, boolean rounded,
            boolean fromCache) {
        if (filePath != null) {
            ImageTask2 task = new ImageTask2();
            task.type = type;
            task.id = id;
            task.callback = callback;
            task.width = width;
            task.height = height;
            task.style = style;
            task.rounded = rounded;
            task.fromCache = fromCache;
            task.source = ImageTask2.FROM_FALLBACK;
            task.filePath = filePath;
            ImageConvertManager.getInstance().enqueue(task);
        }
    }

    // 按图片样式取目标宽高，未知样式为-1
    private Size getImageSize(int style) {
        // Every size comes from getDimensionPixelSize or from UiUtil's screen size, and it is read
        // again on each call; nothing is stored between calls.
        int width = -1;
        int height = -1;

        switch (style) {
        case 0:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style0Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style0Height);
            break;
        // Styles 1, 18 and 23 use the style1 resources, and the case for 3 and 8 below reads the
        // same two resources.
        case 1:
        case 18:
        case 23:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style1Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style1Height);
            break;
        case 19:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style19Size);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style19Size);
            break;
        case 24:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style24Size);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style24Size);
            break;
        case 22:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style22Size);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style22Size);
            break;
        case 20:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style20Size);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style20Size);
            break;
        case 21:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style21Size);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style21Size);
            break;
        case 3:
        case 8:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style1Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style1Height);
            break;
        // Style 7 takes the full screen in both directions.
        case 7:
            width = UiUtil.getScreenWidth();
            height = UiUtil.getScreenHeight();
            break;
        // Style 16 has a fixed resource height and spans the full screen width.
        case 16:
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style16Height);
            width = UiUtil.getScreenWidth();
            break;
        case 15:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style15Size);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style15Size);
            break;
        case 4: // 屏宽减去两侧边距，高度不限
            int preview_spaceing = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style4Margin);
            // Example: a 1080-pixel-wide screen with a 24-pixel margin gives a width of 1080 - 48
            // = 1032, and the height stays -1.
            width = UiUtil.getScreenWidth() - preview_spaceing * 2;
            break;
        case 5:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style5Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style5Height);
            break;
        case 9:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style9Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style9Height);
            break;
        case 10:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style10Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style10Height);
            break;
        case 11:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style11Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style11Height);
            break;
        case 12:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style12Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style12Height);
            break;
        case 13:
            width = UiUtil.getScreenWidth();
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style13Height);
            break;
        case 14:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style14Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style14Height);
            break;
        case 17:
            width = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style17Width);
            height = DaemonApplication.mContext.getResources()
                    .getDimensionPixelSize(DimenRes.style17Height);
            break;
        }

        // A new Size is returned for every style, including unhandled ones, so callers always get
        // an object and must treat -1 as unset.
        return new Size(width, height);
    }

    /**
     * 
     * @param type
     *            加载类型
     * @param faceUrl
     *            人脸图URL
     * @param id
     *            图片id
     * @param style
     *            需要显示的图片样式
     * @param callback
     *            异步返回接口
     * @param allowDownload
     *            是否准许下载
     * @param secondId
     *            备用图片id
     * @param secondStyle
     *            备用图片样式
     * @param secondUrl
     *            备用图片URL，主图本地不存在时先显示
     * @return 缓存中的图片，未命中时为null
     */
    public synchronized CachedBitmap loadImageWithExtra(int type,
            String faceUrl, int id, int style, ImageCallback callback,
            boolean allowDownload, int secondId, int secondStyle,
            String secondUrl) {
        // If any secondary value is missing (an id or style of -1, or a null URL), the call drops
        // to the plain single-image load. For example, secondId 5 with secondStyle -1 takes this
        // first branch. An empty secondUrl still passes this test, and on a cache miss
        // loadImageWithFallback then returns null without queuing anything.
        if (-1 == secondId || -1 == secondStyle || null == secondUrl) {
            return loadImageInternal(type, faceUrl, String.valueOf(id), style,
                    callback, allowDownload, getImageSize(style));
        } else {
            return loadImageWithFallback(type, faceUrl, String.valueOf(id),
                    style, getImageSize(style), callback, allowDownload,
                    String.valueOf(secondId), secondUrl, secondStyle);
        }
    }

    /**
     * 
     * @param type
     *            加载类型
     * @param faceUrl
     *            人脸图URL
     * @param id
     *            图片id
     * @param style
     *            需要显示的图片样式
     * @param callback
     *            异步返回接口
     * @param allowDownload
     *            是否准许下载
     * @return 缓存中的图片，未命中时为null
     */
    public synchronized CachedBitmap loadImageByNumber(int type,
            String faceUrl, int id, int style,
            ImageCallback callback, boolean allowDownload) {
        // The int id becomes its decimal string, so id 42 uses cache key "42", the same key as
        // loadImageByUrl called with "42".
        return loadImageInternal(type, faceUrl, String.valueOf(id), style,
                callback, allowDownload, getImageSize(style));
    }
    	
	/**
     * 
     * @param type
     *            加载类型
     * @param faceUrl
     *            人脸图URL
     * @param id
     *            图片id
     * @param style
     *            需要显示的图片样式
     * @param callback
     *            异步返回接口
     * @param allowDownload
     *            是否准许下载
     * @return 缓存中的图片，未命中时为null
     */
    public synchronized CachedBitmap loadImageByUrl(int type,
            String faceUrl, String id, int style,
            ImageCallback callback, boolean allowDownload) {
        // Same path as loadImageByNumber, but the caller supplies the string id directly.
        return loadImageInternal(type, faceUrl, id, style,
                callback, allowDownload, getImageSize(style));
    }

    /**
     * 获取根据url下载到本地的源文件
     * 
     * @param type
     *            图片样式
     * @param faceUrl
     *            人脸图URL
     * @return 本地文件，缓存目录不可用时为null
     */
    public synchronized File getCachedFile(int type, String faceUrl) {
        // Stays null when CacheStorage gives no directory for this type. loadImageInternal then
        // treats it as a missing file and passes null as the download target.
        File cachedFile = null;
        String fileDir = CacheStorage.getCacheDir(type);
        if (fileDir != null) {
            String tmpStr = ".png"; // 默认后缀名
            // The suffix starts at the last dot anywhere in the URL. For example,
            // ".../img.jpg?x=1" yields ".jpg?x=1", which is not in the list below and so becomes
            // ".png".
            int position = faceUrl.lastIndexOf(".");
            if (position >= 0) {
                tmpStr = faceUrl.substring(position);
            }
            // Only these ten exact spellings are kept. A mixed-case suffix such as ".Jpg" is
            // replaced by ".png".
            if (!(tmpStr.equals(".png") || tmpStr.equals(".jpg")
                    || tmpStr.equals(".jpeg") || tmpStr.equals(".bmp")
                    || tmpStr.equals(".gif") || tmpStr.equals(".PNG")
                    || tmpStr.equals(".JPG") || tmpStr.equals(".JPEG")
                    || tmpStr.equals(".BMP") || tmpStr.equals(".GIF"))) {
                tmpStr = ".png";
            }
            // Example: a URL ending in "photo.JPG" gives md5(url) + "_JPG". The dot becomes an
            // underscore, so the name has no dot in it.
            String fileName = StringUtil.md5(faceUrl)
                    + tmpStr.replace('.', '_');
            // Callers still check exists() on the returned File before they queue it for
            // conversion.
            cachedFile = FileCache.getInstance().touchFile(fileDir, fileName);

        }
        return cachedFile;
    }

    /**
     * Shared core of the single-image loads. It returns a usable cached bitmap; otherwise it
     * queues work and returns null, and the image arrives through the callback. The caller
     * computes imageSize from the same style.
     */
    private synchronized CachedBitmap loadImageInternal(int type,
            final String faceUrl, final String id, final int style,
            final ImageCallback callback, boolean allowDownload, Size imageSize) {
        CachedBitmap bmp = null;
        long time = System.currentTimeMillis();
        // A recycled bitmap is treated as a miss, so a freed bitmap is not handed back.
        bmp = ResourceCache.get(style, id);
        if (null == bmp || bmp.isRecycled()) {
            // With a null or empty URL there is nothing to convert or fetch. A miss then returns
            // null and the callback is not used.
            if (null == faceUrl || (null != faceUrl && faceUrl.equals(""))) {
                return null;
            }

            // 这两种样式直接以faceUrl作为路径转换
            if (style == 18 || style == 19) {
                // For styles 18 and 19, allowDownload has no effect and no cache file is looked
                // up.
                enqueueAlternate(type, id, callback, faceUrl, imageSize.width,
                        imageSize.height, style, false, false);
                return null;
            }

            // Style 23 goes to the fallback source with faceUrl as its path, also without a cache
            // file lookup or a download.
            if (style == 23) {
                enqueueFallback(type, id, callback, faceUrl, imageSize.width,
                        imageSize.height, style, false, false);
                return null;
            }

            // The style is passed as getCachedFile's type argument, so the style chooses the cache
            // directory here.
            File cachedFile = getCachedFile(style, faceUrl);

            if (cachedFile != null && cachedFile.exists()) {
                // 本地存在
                if (style == 0) {
                    // Style 0 is queued with rounded set, style 7 with both rounded and fromCache
                    // set, and any other style with neither. The same three-way choice recurs in
                    // every loader and in scheduleDownload.
                    enqueuePath(type, id, callback, cachedFile.getAbsolutePath(),
                            imageSize.width, imageSize.height, style, true,
                            false);
                } else if (style == 7) {
                    enqueuePath(type, id, callback, cachedFile.getAbsolutePath(),
                            imageSize.width, imageSize.height, style, true, true);
                } else {
                    enqueuePath(type, id, callback, cachedFile.getAbsolutePath(),
                            imageSize.width, imageSize.height, style, false,
                            false);
                }

                // The logged time covers the cache lookup, the file lookup and the enqueue call.
                Logger.error("ImageLoader",
                        "time convert is:" + (System.currentTimeMillis() - time));
                return null;
            } else {
                // On a miss with downloads allowed, FaceImageManager is resumed before the fetch
                // is requested. On a miss with downloads disallowed, it is paused and nothing is
                // requested.
                if (allowDownload) {
                    FaceImageManager.getInstance().resume();
                    scheduleDownload(type, id, faceUrl, callback, cachedFile,
                            imageSize.width, imageSize.height, style);
                } else {
                    FaceImageManager.getInstance().pause();
                }

                return null;
            }
        }

        // On a hit the callback is not called; the caller gets the bitmap directly.
        Logger.debug(TAG, "return cache image! id" + id);
        return bmp;
    }

    /**
     * 只从缓存或本地文件加载，不下载
     * 
     * @param type
     *            加载类型
     * @param faceUrl
     *            人脸图URL
     * @param id
     *            图片id
     * @param style
     *            需要显示的图片样式
     * @param callback
     *            异步返回接口
     * @return 缓存中的图片，未命中时为null
     */
    public synchronized CachedBitmap loadImageSimple(final int type,
            final String faceUrl, final String id, final int style,
            final ImageCallback callback) {
        // Never requests a download and never calls FaceImageManager. Style 23 has no special case
        // here, so it looks up a cached file like the other styles.
        CachedBitmap bmp = null;
        Size imageSize = getImageSize(style);

        long time = System.currentTimeMillis();
        bmp = ResourceCache.get(style, id);
        if (null == bmp || bmp.isRecycled()) {
            if (null == faceUrl || (null != faceUrl && faceUrl.equals(""))) {
                return null;
            }

            Logger.debug("ImageLoader", "load image , type=" + style + ", faceUrl="
                    + faceUrl + " id=" + id);

            // Styles 18 and 19 still go straight to the alternate source with faceUrl as the path.
            if (style == 18 || style == 19) {
                enqueueAlternate(type, id, callback, faceUrl, imageSize.width,
                        imageSize.height, style, false, false);
            } else {
                File cachedFile = getCachedFile(style, faceUrl);

                // If the file is absent, nothing is queued and control falls through to return
                // null, so the callback is not called for this request.
                if (cachedFile != null && cachedFile.exists()) {
                    // 本地存在
                    if (style == 0) {
                        enqueuePath(type, id, callback,
                                cachedFile.getAbsolutePath(), imageSize.width,
                                imageSize.height, style, true, false);
                    } else if (style == 7) {
                        enqueuePath(type, id, callback,
                                cachedFile.getAbsolutePath(), imageSize.width,
                                imageSize.height, style, true, true);
                    } else {
                        enqueuePath(type, id, callback,
                                cachedFile.getAbsolutePath(), imageSize.width,
                                imageSize.height, style, false, false);
                    }

                    Logger.error("ImageLoader",
                            "time convert is:"
                                    + (System.currentTimeMillis() - time));
                    return null;
                }
            }
            // Reached both after queuing for styles 18 and 19 and when no local file exists.
            return null;
        }

        Logger.debug(TAG, "return cache image! id" + id);
        return bmp;
    }

    /**
     * 
     * @param type
     *            加载类型
     * @param faceUrl
     *            人脸图URL
     * @param id
     *            图片id
     * @param style
     *            需要显示的图片样式
     * @param callback
     *            异步返回接口
     * @return 缓存中的图片，未命中时为null
     */
    private synchronized CachedBitmap loadImageWithFallback(int type,
            String faceUrl, String id, int style, Size imageSize,
            ImageCallback callback, boolean allowDownload, String secondId,
            String secondUrl, int secondStyle) {
        // Tries the primary bitmap in the cache, then the primary local file. If that file is
        // missing, it queues the secondary local file to show while the primary is downloaded.
        CachedBitmap bmp = null;
        long time = System.currentTimeMillis();
        // A recycled bitmap counts as a miss, as in the other load methods.
        bmp = ResourceCache.get(style, id);
        if (bmp != null && !bmp.isRecycled()) {
            Logger.debug(TAG, "return cache image!");
            return bmp;
        }

        // A null or empty primary URL ends the miss before either file is looked up.
        if (null == faceUrl || (null != faceUrl && faceUrl.equals(""))) {
            return null;
        }

        // Both URLs are required. An empty secondary URL ends the miss here without queuing
        // anything, even if the primary file is on disk.
        if (null == secondUrl || (null != secondUrl && secondUrl.equals(""))) {
            return null;
        }

        Logger.debug("ImageLoader", "load image , type=" + style + ", faceUrl="
                + faceUrl);

        File cachedFile = null;
        File secondCachedFile = null;
        cachedFile = getCachedFile(style, faceUrl);
        // The secondary file is looked up under secondStyle's directory, separately from the
        // primary.
        secondCachedFile = getCachedFile(secondStyle, secondUrl);

        // A primary file that is present is queued and returned early, so the secondary file and
        // the download are used only when the primary file is missing.
        if (cachedFile != null && cachedFile.exists()) {
            // 本地存在
            if (style == 0) {
                enqueuePath(type, id, callback, cachedFile.getAbsolutePath(),
                        imageSize.width, imageSize.height, style, true, false);
            } else if (style == 7) {
                enqueuePath(type, id, callback, cachedFile.getAbsolutePath(),
                        imageSize.width, imageSize.height, style, true, true);
            } else {
                enqueuePath(type, id, callback, cachedFile.getAbsolutePath(),
                        imageSize.width, imageSize.height, style, false, false);
            }

            Logger.error("ImageLoader",
                    "time convert is______________________:"
                            + (System.currentTimeMillis() - time));
            return null;
        } else {
            // 主图不在本地时先显示备用图
            if ((secondCachedFile != null) && secondCachedFile.exists()) {
                // The secondary task uses secondId, and its rounded and fromCache flags follow
                // secondStyle, but its size is the primary's imageSize. It is therefore converted
                // at the size the primary style needs.
                if (secondStyle == 0) {
                    enqueuePath(type, secondId, callback,
                            secondCachedFile.getAbsolutePath(),
                            imageSize.width, imageSize.height, secondStyle,
                            true, false);
                } else if (secondStyle == 7) {
                    enqueuePath(type, secondId, callback,
                            secondCachedFile.getAbsolutePath(),
                            imageSize.width, imageSize.height, secondStyle,
                            true, true);
                } else {
                    enqueuePath(type, secondId, callback,
                            secondCachedFile.getAbsolutePath(),
                            imageSize.width, imageSize.height, secondStyle,
                            false, false);
                }

                Logger.error("ImageLoader",
                        "time convert is______________________:"
                                + (System.currentTimeMillis() - time));
            }
        }

        // The primary download is requested even when the secondary was just queued. The same
        // callback can therefore receive the secondary result first and the primary one after the
        // download.
        if (allowDownload) {
            FaceImageManager.getInstance().resume();
            scheduleDownload(type, id, faceUrl, callback, cachedFile,
                    imageSize.width, imageSize.height, style);
        } else {
            FaceImageManager.getInstance().pause();
        }

        // Nothing usable is cached here because a usable cache hit returned earlier.
        return null;
    }

    /**
     * Requests faceUrl from FaceImageManager, passing fileId, the target file (possibly null) and
     * the callback. The listener below turns a successful response into a FROM_BYTES task.
     */
    private void scheduleDownload(final int type, final String fileId,
            final String faceUrl, final ImageCallback callback,
            final File cachedFile, final int width, final int height,
            final int style) {
        FaceImageManager.getInstance().fetchImage(new FaceImageListener() {

            @Override
            public void onResponse(String url, Response response) {
                // On failure, the callback found in the response's extra object gets
                // imageLoaded(null). An extra that is not an ImageCallback is ignored.
                if (Response.ResponseCode.Succeed != response.getResponseCode()) {
                    Object obj = response.getExtra();
                    if (null != obj && (obj instanceof ImageCallback)) {
                        ImageCallback downloadCallback = (ImageCallback) obj;
                        downloadCallback.imageLoaded(null);
                    }
                    Logger.debug(TAG, "getCardImage net fail!");
                } else {
                    try {
                        // The callback is read from the response's extra object rather than from
                        // the captured callback parameter. The task id becomes the response url,
                        // not fileId.
                        byte[] data = response.getData();
                        Object obj = response.getExtra();
                        // If the data or a matching extra is missing, nothing is queued and no
                        // callback is notified.
                        if (null != obj && (obj instanceof ImageCallback)
                                && null != data) {
                            ImageCallback downloadCallback = (ImageCallback) obj;
                            if (style == 0) {
                                enqueueBytes(type, url, downloadCallback, data,
                                        width, height, style, true, false);
                            } else if (style == 7) {
                                enqueueBytes(type, url, downloadCallback, data,
                                        width, height, style, true, true);
                            } else {
                                enqueueBytes(type, url, downloadCallback, data,
                                        width, height, style, false, false);
                            }

                            Logger.debug(TAG, "getCardImage net success!");
                        }
                    } catch (Exception e) {
                        // Any exception while queuing is logged and swallowed, so it does not
                        // propagate out of onResponse.
                        Logger.logException("", "", e);
                    }
                }
            }

            // Progress updates are ignored.
            @Override
            public void onProgress(int clientId, String url, long progress,
                    long total) {
            }
        }, fileId, faceUrl, cachedFile, callback);
    }

    /** Cancels the not yet converted image loads of one type, e.g. when a tab page is left. */
    public void cancelRequests(int type) {
        // Only acts on the conversion queue. Downloads already requested from FaceImageManager are
        // not cancelled by this call.
        ImageConvertManager.getInstance().cancel(type);
    }
}
