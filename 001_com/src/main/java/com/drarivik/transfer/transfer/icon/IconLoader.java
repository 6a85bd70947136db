/*
 * Supplies bitmaps for app and video entries. It answers at once from an in-memory LRU cache keyed
 * by source file path, and on a miss it can queue a task on a single worker thread. A task such as
 * VideoIconTask gets this loader and an IconRequest holding the caller's callback. It builds the
 * bitmap with the static file helpers and decodeScaled, persists it with saveIcon, stores it
 * through putCache, and posts the request to the handler built on the main looper. The constructor
 * sets the static context, so a loader must exist before loadApkIcon or loadApkDrawable run.
 */
package com.drarivik.transfer.transfer.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.common.utils.FileUtil;
import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.utils.DrawableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IconLoader {
	
	/**
	 * Folder for saved thumbnail PNGs; thumbPath appends flattened keys to it directly.
	 */
	public static final String thumbDir = StoragePaths.videoThumbDir;
	/**
	 * Folder for saved icon PNGs, used by iconPath and saveIcon.
	 */
	public static final String iconDir = StoragePaths.appThumbDir;
	/**
	 * Package-visible so worker tasks can post finished requests to it as messages.
	 */
	Handler handler;
	private ExecutorService executor;
	/**
	 * Static and overwritten by each constructor call, so every static helper uses the context of
	 * the most recently created loader.
	 */
	static Context context;
	/**
	 * Bitmaps keyed by source file path, shared by every load method and filled by putCache.
	 */
	private LruCache<String, Bitmap> cache;
	
	public IconLoader(final Context ctx) {
		handler = new IconResultHandler(this, Looper.getMainLooper());
		context = ctx;
		// One worker thread, so queued tasks run one at a time in submission order.
		executor = Executors.newFixedThreadPool(1);
		// maxMemory is in bytes, so this is the heap limit in kilobytes; a 256 MB heap gives
		// 262144 and a cache size of 16384.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = memClass / 16;
		AppLog.d("RecvMediaIconLoader", "cacheSize=" + cacheSize);
		cache = new IconMemoryCache(this, cacheSize);
	}
	
	final void putCache(final String path, final Bitmap bitmap) {
		// The first bitmap stored for a path stays, later ones for the same path are dropped, and
		// null is never stored.
		if (getCached(path) == null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}
	
	private Bitmap getCached(final String path) {
		return cache.get(path);
	}
	
	/**
	 * Returns a cached bitmap at once, or null. On a miss with runRequest set, a task is queued
	 * instead. Type 5 needs an AppBean and type 1 a VideoBean, or the cast throws. Other types and
	 * a null bean give null without queuing anything.
	 */
	public Bitmap loadIcon(final MediaBean bean, final IconCallback cb, final boolean runRequest) {
		Bitmap bitmap = null;
		if (bean != null) {
			switch(bean.getFileType()) {
			case 5: //app
				bitmap = loadAppCached((AppBean) bean, cb, runRequest);
				break;
			case 1: //video
				bitmap = loadVideoCached((VideoBean) bean, cb, runRequest);
				break;
			default:
				break;
			}
		}
		return bitmap;
	}
	
	/**
	 * Same cache-first contract as loadIcon but queues AppIconTask; with runRequest false it only
	 * probes the cache. Repeated calls for an uncached path each queue another task.
	 */
	public Bitmap loadAppIcon(final AppBean app, final IconCallback cb, final boolean runRequest) {
		Bitmap bitmap = null;
		if (app != null) {
			final String path = app.getPath();
			bitmap = getCached(path);
			if (bitmap != null) {
				return bitmap;
			}
			if (runRequest) {
				final IconRequest request = new IconRequest();
				request.callback = cb;
				request.bean = app;
			    executor.execute(new AppIconTask(this, app, path, request));
			}
		}
		return bitmap;
	}
	
	/**
	 * Like loadAppIcon, but the point carries the target width and height passed down to
	 * decodeScaled; a null point means no scaling or cropping.
	 */
	public Bitmap loadVideoIcon(final VideoBean bean, final Point point, final IconCallback cb, final boolean runRequest) {
		Bitmap bitmap = null;
		if (bean != null) {
			final String path = bean.getPath();
			bitmap = getCached(path);
			if (bitmap != null) {
				AppLog.d("RecvMediaIconLoader", "[loadVideoIcon] path=" + path);
				return bitmap;
			}
			if (runRequest) {
				final IconRequest request = new IconRequest();
				request.callback = cb;
				request.bean = bean;
			    executor.execute(new VideoIconTask(this, bean, path, point, request));
			}
		}
		return bitmap;
	}
	
	/**
	 * Reached only from loadIcon with a non-null bean; queues VideoCachedTask on a miss.
	 */
	private Bitmap loadVideoCached(final VideoBean video, final IconCallback cb, final boolean runRequest) {
		Bitmap bitmap = null;
		final String path = video.getPath();
		bitmap = getCached(path);
		if (bitmap != null) {
			return bitmap;
		}
		if (runRequest) {
		    final IconRequest request = new IconRequest();
		    request.callback = cb;
		    request.bean = video;
		    executor.execute(new VideoCachedTask(this, path, video, request));
		}
		return bitmap;
	}
	
	/**
	 * Reached only from loadIcon with a non-null bean; queues AppCachedTask on a miss.
	 */
	private Bitmap loadAppCached(final AppBean app, final IconCallback cb, final boolean runRequest) {
		Bitmap bitmap = null;
		final String path = app.getPath();
		bitmap = getCached(path);
		if (bitmap != null) {
		    AppLog.d("RecvMediaIconLoader", "[loadAppThumb] path=" + path);
		    return bitmap;
		}
		if (runRequest) {
		    final IconRequest request = new IconRequest();
		    request.callback = cb;
		    request.bean = app;
		    executor.execute(new AppCachedTask(this, app, path, request));
		}
		return bitmap;
	}
	
	/**
	 * Fetches and decodes an image over HTTP GET, blocking the calling thread. Returns null for
	 * any status other than 200, for any exception, or for data BitmapFactory cannot decode.
	 */
	public Bitmap downloadBitmap(final String url) {
		try {
			final URL u = new URL(url);
			final HttpURLConnection con = (HttpURLConnection) u.openConnection();
			try {
				con.setConnectTimeout(10000);
				con.setRequestMethod("GET");

				final int res = con.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					final InputStream inputStream = con.getInputStream();
					try {
						return BitmapFactory.decodeStream(inputStream);
					} finally {
						try {
							inputStream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			} finally {
				// Runs on every path once the connection is open, including after a failed decode.
				con.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Only dots are replaced: key clip.mp4 becomes thumbDir + clip_mp4, while slashes stay and act
	 * as folder separators.
	 */
	private static String thumbPath(final String key) {
		return thumbDir + key.replace(".", "_");
	}
	
	/**
	 * Slashes and dots both become underscores, so /sdcard/a.apk maps to iconDir + _sdcard_a_apk,
	 * one flat file per source path.
	 */
	private static String iconPath(final String key) {
		return iconDir + key.replace("/", "_").replace(".", "_");
	}
	
	/**
	 * Reads a thumbnail saved by saveThumb under the same key. A missing or unreadable file, or a
	 * failed decode, yields null with the error swallowed.
	 */
	public static Bitmap loadThumbFile(final String name) {
		Bitmap bitmap = null;
		final String path = thumbPath(name);;
		final File file = new File(path);
		if (file != null && file.exists() && file.canRead()) {
			FileInputStream fis = null; 
			try {
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch(Exception e) {	
				
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch(IOException ex) {
						;
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads the icon of an apk archive through the public PackageManager API and returns null when
	 * the archive cannot be parsed. It depends on the static context, so it fails if no loader has
	 * been constructed.
	 */
	public static Bitmap loadApkIcon(final String path) {
		String location = path;
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(location, PackageManager.GET_ACTIVITIES);
		if (pkgInfo != null) {
			Drawable icon = pm.getApplicationIcon(pkgInfo.applicationInfo);
			return DrawableUtils.toBitmap(icon);
		}
		return null;
	}
	
	/**
	 * Counterpart of saveIcon: same key mapping, and the same null-on-failure behaviour as
	 * loadThumbFile.
	 */
	public static Bitmap loadIconFile(final String name) {
		Bitmap bitmap = null;
		final String path = iconPath(name);;
		final File file = new File(path);
		if (file != null && file.exists() && file.canRead()) {
			FileInputStream fis = null; 
			try {
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch(Exception e) {	
				
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch(IOException ex) {
						;
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Writes the bitmap as PNG to thumbPath(key), replacing any existing file, and returns that
	 * path. Returns null for an empty key, a null bitmap, unmounted external storage, or a failed
	 * write or close.
	 */
	public String saveThumb(final String key, final Bitmap bitmap) {
		if (!TextUtils.isEmpty(key) && bitmap != null && "mounted".equals(Environment.getExternalStorageState())) {
			FileUtil.ensureDirectory(thumbDir);
			// keeps the media scanner out of the cache folder
			File file = new File(thumbDir + ".nomedia");
			if (!file.exists()) {
				try {
				    file.createNewFile();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			String path = thumbPath(key);
			try {
				fos = new FileOutputStream(path);
				// PNG is lossless, so the quality value has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch(Exception e) {
				e.printStackTrace();
				path = null;
			} finally {
				if (fos != null) {
					try {
						 fos.close();
					} catch(IOException e) {
						e.printStackTrace();
						path = null;
					}
				}
			}
			return path;
		}
		return null;
	}
	
	/**
	 * Same as saveThumb but under iconDir with iconPath's flatter naming, which is what
	 * loadIconFile reads back.
	 */
	public String saveIcon(final String key, final Bitmap bitmap) {
		if (!TextUtils.isEmpty(key) && bitmap != null && "mounted".equals(Environment.getExternalStorageState())) {
			FileUtil.ensureDirectory(iconDir);
			// keeps the media scanner out of the cache folder
			File file = new File(iconDir + ".nomedia");
			if (!file.exists()) {
				try {
				    file.createNewFile();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			String path = iconPath(key);
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch(Exception e) {
				e.printStackTrace();
				path = null;
			} finally {
				if (fos != null) {
					try {
						 fos.close();
					} catch(IOException e) {
						e.printStackTrace();
						path = null;
					}
				}
			}
			return path;
		}
		return null;
	}
	
	
	/**
	 * Decodes an image file to at most w by h. A bounds-only pass reads the size, a sampled pass
	 * decodes, and the result is centre-cropped when both sides exceed the target. Example: a
	 * 1920x1080 file for 320x180 gives sample size 6, which the decoder may round down to 4; the
	 * 480x270 result is cropped from x 80, y 45 to 320x180. Returns null if the file cannot be
	 * decoded or memory runs out.
	 */
	Bitmap decodeScaled(String path, int w, int h) {
		Bitmap bmp = null;
		// 获取原始图像
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Fills only outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		try {
			final Bitmap tempBmp = BitmapFactory.decodeFile(path, opts);
			if (tempBmp != null) {
				final int bw = tempBmp.getWidth();
				final int bh = tempBmp.getHeight();
				if (bw > w && bh > h && w > 0 && h > 0) {
					final int sx = (bw - w) / 2;
					final int sy = (bh - h) / 2;
					bmp = Bitmap.createBitmap(tempBmp, (sx < 0 ? 0 : sx), (sy < 0 ? 0 : sy), w, h);
				} else {
					// Images that are not larger on both sides, or a zero target, are returned
					// whole at their sampled size.
					bmp = Bitmap.createBitmap(tempBmp, 0, 0, bw, bh);
				}
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bmp;
	}
		
	/**
	 * Returns 1 when either target side is zero or the image already fits. Otherwise it returns
	 * the larger of the truncated side ratios, which is at least 1 because one side exceeds its
	 * target. Example: 1000x500 into 300x300 gives 3 and 1, so 3.
	 */
	private int computeSampleSize(BitmapFactory.Options options, int w, int h) {
		if (w == 0 || h == 0) {
			return 1;
		}
		
		final int rawWidth = options.outWidth;
		final int rawHeight = options.outHeight;
	
		int scale = 1;
		if (rawWidth <= w && rawHeight <= h) {
			return scale;
		}
		int scaleWidth = (int) ((rawWidth * 1.0f) / w);
		int scaleHeight = (int) ((rawHeight * 1.0f) / h);
		return scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
	}
	
	// reads the icon of an apk file through the hidden PackageParser and AssetManager APIs
	final Drawable loadApkDrawable(final String pkgName) {
		// The argument is used as the archive file path, both for the parser and for the asset
		// path.
		try {
			final Class class_PackageParser = Class.forName("android.content.pm.PackageParser");
			final Constructor cons = class_PackageParser.getConstructor(String.class);
			final Object packageParser = cons.newInstance(pkgName);
			AppLog.d("RecvMediaIconLoader", "pkgParser:" + packageParser.toString());
			final DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			// parsePackage is looked up by its file, path, metrics and flags signature; flags 0
			// requests no extra data.
			final Method parsePackageMethod = class_PackageParser.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
			final Object packageObject = parsePackageMethod.invoke(packageParser, new File(pkgName), pkgName, metrics, 0);
			final ApplicationInfo info = (ApplicationInfo) packageObject.getClass().getDeclaredField("applicationInfo").get(packageObject);
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			final Constructor assetMagCt = assetMagCls.getConstructor((Class[])null);
			final Object assetMag = assetMagCt.newInstance((Object[])null);
			// Adding the archive as an asset path lets resource ids from its ApplicationInfo
			// resolve against the archive rather than this app.
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
			assetMag_addAssetPathMtd.invoke(assetMag, pkgName);
			Resources res = context.getResources();
			Class<?> resCls = Resources.class;
			// The new Resources reuses this app's display metrics and configuration, so density
			// and locale match the current device.
			Constructor resCt = resCls.getConstructor(assetMag.getClass(),
					res.getDisplayMetrics().getClass(), res.getConfiguration().getClass());
			res = (Resources) resCt.newInstance(assetMag, res.getDisplayMetrics(),
					res.getConfiguration());
			CharSequence label = null;
			// A zero id means there is no label resource; the label is only logged.
			if (info.labelRes != 0) {
				label = res.getText(info.labelRes);
			}
			AppLog.d("RecvMediaIconLoader", "label=" + label);
			// Returns null when the parsed info has no icon id or any reflective step throws.
			if (info.icon != 0) {
				return res.getDrawable(info.icon);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
