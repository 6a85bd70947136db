/*
 * Keeps an in-memory catalogue of installed non-system apps and serves their icons. setAppInfo
 * builds a sorted list plus two maps keyed by package name. updateAppInfo diffs that catalogue
 * against the package manager, reports the result to a listener on the main thread, and then
 * writes PNG icon thumbnails from a background thread. Display icons come from an LRU cache keyed
 * by icon path, filled either on the calling thread or on a single-thread pool that hands results
 * back through the main-thread handler. Icon lookups only find packages already recorded in
 * mCacheMap, so one of the two catalogue methods has to run first.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.AppBeanComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppProcessor {
    private static final int MSG_APP_ICON_QUERY = 1;
    private static final int MSG_APP_QUERY_FINISH = 2;
    private static final String TAG = "AppProcessor";
    public static final String APP_THUMB_DIR_PATH = StoragePaths.appThumbDir;
    private static AppProcessor sInstance = null;
    /**
     * Sorted list of user app beans. It is null until setAppInfo or updateAppInfo runs, and
     * getAppInfo returns it live, so callers see later in-place changes.
     */
    private List<AppBean> appInfoList;
    private Context mContext = null;
    /**
     * PackageInfo per recorded package, used by icon loading and thumbnail writing. setAppInfo
     * clears this map but not mAppMap.
     */
    Map<String, PackageInfo> mCacheMap = new ConcurrentHashMap();
    /**
     * Package name to bean. This is the reference set that updateAppInfo diffs against, and an
     * empty map triggers a full rebuild.
     */
    private Map<String, AppBean> mAppMap = new ConcurrentHashMap();
    /**
     * Single worker thread, so asynchronous icon loads run one at a time in submission order.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
    OnAppQueryResultListener mListener = null;
    PackageManager mPackageManager;
    /**
     * Result of the latest updateAppInfo diff, also sent to the handler as arg1.
     */
    boolean isChangeApp = false;
    /**
     * Guards the list and maps during rebuild and diff. Java monitors are reentrant, so setAppInfo
     * can be called from inside updateAppInfo while the lock is held.
     */
    private Object mLock = new Object();

    /**
     * Bound to the main looper, so both callbacks run on the UI thread whatever thread posted the
     * message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_APP_ICON_QUERY:
                    RequestHolder rh = (RequestHolder) msg.obj;
                    if (rh != null && rh.mCallBack != null) {
                        // The bitmap was loaded off-thread, and mPath is the icon path key the
                        // caller passed to loadAppIcon.
                        rh.mCallBack.onIconLoader(rh.mBitmap, rh.mPath);
                    }
                    break;
                case MSG_APP_QUERY_FINISH:
                    List<AppBean> paramObject = (List<AppBean>) msg.obj;
                    // Only fires when the posting updateAppInfo call set isChangeApp; mListener is
                    // the listener stored by that call.
                    if (msg.arg1 == 1) {
                        mListener.onAppQueryFinish(paramObject);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private AppProcessor(Context context) {
        this.mContext = context;
        // Budget is in kilobytes: with a 256 MB heap limit, 262144 KB / 32 gives 8192 KB, about 8
        // MB of icons.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 32;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry size in kilobytes to match the budget unit; a 96x96 ARGB_8888 bitmap has
                // 384 row bytes, so 384 * 96 / 1024 = 36 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Only the context passed on the first call is kept; later calls ignore their argument.
     */
    public static synchronized AppProcessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppProcessor(context);
        }
        return sInstance;
    }

    public List<AppBean> getAppInfo() {
        return this.appInfoList;
    }

    /**
     * Rebuilds appInfoList with every installed package that lacks FLAG_SYSTEM, then sorts it with
     * AppBeanComparator. If the package query throws, it returns early and leaves the previous
     * list and maps as they were.
     */
    public void setAppInfo() {
        synchronized (mLock) {
            mPackageManager = mContext.getPackageManager();
            List<PackageInfo> packageInfoList = null;
            try {
                packageInfoList = mPackageManager.getInstalledPackages(0);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A new list object replaces the old one, so references obtained earlier through
            // getAppInfo keep the old contents.
            appInfoList = new ArrayList();
            mCacheMap.clear();
            for (PackageInfo packageInfo : packageInfoList) {
                AppBean appBean = new AppBean();
                appBean.setPackageName(packageInfo.packageName);
                appBean.setDisplayName(packageInfo.applicationInfo.loadLabel(mPackageManager).toString());
                String sourcePath = packageInfo.applicationInfo.sourceDir;
                appBean.setPath(sourcePath);
                appBean.setSize(new File(sourcePath).length());
                appBean.setAppName(packageInfo.versionName);
                appBean.setClientChecked(false);
                //过滤系统应用-不显示在用户应用程序中
                if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                mCacheMap.put(packageInfo.packageName, packageInfo);
                // mAppMap is only added to here, so entries for packages removed since an earlier
                // build stay until updateAppInfo drops them.
                mAppMap.put(packageInfo.packageName, appBean);
                appInfoList.add(appBean);
            }

            Collections.sort(appInfoList, new AppBeanComparator());
        }
    }

    /**
     * Diffs installed packages against mAppMap and returns isChangeApp. New non-system packages
     * are added; when mAppMap is empty the list is rebuilt by setAppInfo. A recorded package with
     * no match is removed from appInfoList and mAppMap.
     */
    public synchronized boolean updateAppInfo(OnAppQueryResultListener listener) {
        synchronized (mLock) {
            this.mListener = listener;
            isChangeApp = false;
            if (null == appInfoList) {
                appInfoList = new ArrayList();
            }
            if (mAppMap.isEmpty()) {
                setAppInfo();
                // After a first build, a non-empty catalogue counts as a change; with no user apps
                // at all the loop below has nothing to iterate and the result stays false.
                isChangeApp = !mAppMap.isEmpty();
            }

            mPackageManager = mContext.getPackageManager();
            //获取所有应用程序信息
            List<PackageInfo> packageInfoList = mPackageManager.getInstalledPackages(0);
            // Iteration over a ConcurrentHashMap view is weakly consistent, so the puts and
            // removes below do not throw, and beans added during the loop may or may not be
            // visited in this pass. New packages are only discovered while at least one bean is
            // recorded.
            for (AppBean appBean : mAppMap.values()) {
                boolean hasApp = false;
                //查找已记录的应用时，顺便添加遇到的新应用
                for (PackageInfo packageInfo : packageInfoList) {
                    if (appBean.getPackageName().equals(packageInfo.packageName)) {
                        hasApp = true;
                        continue;
                    }
                    //已添加到Map
                    if (null != mAppMap.get(packageInfo.packageName)) {
                        continue;
                    }
                    // Example: with com.a recorded and installed packages [com.a, com.b], com.a
                    // sets hasApp, while com.b is absent from the map and not a system app, so it
                    // is added and the flag set.
                    AppBean newAppBean = new AppBean();
                    newAppBean.setPackageName(packageInfo.packageName);
                    newAppBean.setDisplayName(packageInfo.applicationInfo.loadLabel(mPackageManager).toString());
                    String sourcePath = packageInfo.applicationInfo.sourceDir;
                    newAppBean.setPath(sourcePath);
                    newAppBean.setSize(new File(sourcePath).length());
                    newAppBean.setAppName(packageInfo.versionName);
                    newAppBean.setClientChecked(false);
                    //过滤系统应用-不显示在用户应用程序中
                    if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    mCacheMap.put(packageInfo.packageName, packageInfo);
                    mAppMap.put(packageInfo.packageName, newAppBean);
                    appInfoList.add(newAppBean);
                    isChangeApp = true;
                }
                // No installed package matched this bean's name, so the app is treated as
                // uninstalled.
                if (!hasApp) {
                    // Removes the bean from the list and map; the list lookup relies on AppBean
                    // equality.
                    appInfoList.remove(appBean);
                    mAppMap.remove(appBean.getPackageName());
                    isChangeApp = true;
                }
            }
            Collections.sort(appInfoList, new AppBeanComparator());

            // Sent even when nothing changed, in which case the handler skips the listener because
            // arg1 is 0. The live list is passed, not a copy.
            Message message = handler.obtainMessage(MSG_APP_QUERY_FINISH);
            message.obj = appInfoList;
            message.arg1 = isChangeApp ? 1 : 0;
            handler.sendMessage(message);

            // Copy taken so the thumbnail thread walks a fixed snapshot while a later update may
            // change appInfoList; the beans themselves are shared.
            List<AppBean> appBeenTmp = new ArrayList<>(appInfoList);
            createThumbFile(appBeenTmp);
            return isChangeApp;
        }
    }

    /**
     * Starts a new thread per call. For each bean with a cached PackageInfo and a bitmap-backed
     * icon, it writes or reuses its PNG and records the path through setVersionName. Beans whose
     * icon is not a BitmapDrawable are skipped and keep their previous value.
     */
    private void createThumbFile(final List<AppBean> appList) {
        if (null != appList) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < appList.size(); i++) {
                        AppBean appBean = appList.get(i);
                        if (null != appBean) {
                            String packageName = appBean.getPackageName();
                            PackageInfo packageInfo = mCacheMap.get(packageName);
                            if (null == packageInfo) {
                                continue;
                            }
                            Drawable drawable = packageInfo.applicationInfo.loadIcon(mPackageManager);
                            if (null == drawable) {
                                continue;
                            }
                            BitmapDrawable bitmapDrawable = null;
                            if (drawable instanceof BitmapDrawable) {
                                bitmapDrawable = (BitmapDrawable) drawable;
                            }
                            if (null == bitmapDrawable) {
                                continue;
                            }
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            if (null == bitmap) {
                                continue;
                            }
                            String path = saveThumbBitmap(packageName, bitmap);
                            // saveThumbBitmap returns null when saving fails, and that null is
                            // stored as is.
                            appBean.setVersionName(path);
                        }
                    }
                }
            };
            thread.start();
        }
    }

    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Returns the cached bitmap at once. On a miss it returns null and queues a load whose result
     * reaches callBack on the main thread. If the package is not in mCacheMap or its icon is not a
     * BitmapDrawable, the callback is never called.
     */
    public Bitmap loadAppIcon(final String packageName, final String iconPath, LoadIconCallBack callBack) {
        final RequestHolder holder = new RequestHolder();
        holder.mCallBack = callBack;
        holder.mPath = iconPath;
        Bitmap bitmap = getBitmapFromMemCache(iconPath);
        if (bitmap == null) {
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    PackageInfo packageInfo = mCacheMap.get(packageName);
                    if (null != packageInfo) {
                        Drawable drawable = packageInfo.applicationInfo.loadIcon(mPackageManager);
                        if (drawable != null && drawable instanceof BitmapDrawable) {
                            Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
                            // Cached under iconPath, not packageName, so both icon methods must be
                            // given the same key for a package to hit the cache.
                            addBitmapToMemoryCache(iconPath, bit);
                            holder.mBitmap = bit;
                            Message message = handler.obtainMessage(MSG_APP_ICON_QUERY);
                            message.obj = holder;
                            handler.sendMessage(message);
                        }
                    }
                }
            });

        }
        return bitmap;
    }

    /**
     * Same lookup and caching as loadAppIcon, but on the calling thread, returning null in the
     * same failure cases.
     */
    public Bitmap loadAppIconSync(String packageName, String iconPath) {
        Bitmap bitmap = getBitmapFromMemCache(iconPath);
        if (bitmap == null) {
            PackageInfo packageInfo = mCacheMap.get(packageName);
            if (null != packageInfo) {
                Drawable drawable = packageInfo.applicationInfo.loadIcon(mPackageManager);
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
                    addBitmapToMemoryCache(iconPath, bit);
                    bitmap = bit;
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds the file name by replacing dots, so com.example.app becomes com_example_app.png. An
     * existing non-empty file is reused without rewriting, so a changed icon keeps its old
     * thumbnail.
     */
    final String saveThumbBitmap(String packageName, Bitmap bitmap) {
        final String str = packageName.replace(".", "_");
        // The name is appended directly, so APP_THUMB_DIR_PATH has to end with a separator for the
        // file to land inside the directory.
        String path = APP_THUMB_DIR_PATH + str + ".png";
        File thumbFile = new File(path);
        if (!thumbFile.exists() || thumbFile.length() <= 0) {
            path = saveBitmap(str, bitmap);
        }
        return path;
    }

    /**
     * Returns the written path, or null when the name is empty, the bitmap is null, external
     * storage is not mounted, the directory cannot be created, or writing or closing the stream
     * fails.
     */
    private String saveBitmap(String name, Bitmap bitmap) {
        String path = null;
        if (!TextUtils.isEmpty(name) && null != bitmap) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                boolean isPrepared = true;
                File dir = new File(APP_THUMB_DIR_PATH);
                if (!dir.exists()) {
                    isPrepared = dir.mkdirs();
                }

                if (isPrepared) {
                    // A .nomedia file makes the Android media scanner skip this directory, keeping
                    // thumbnails out of galleries; failing to create it does not stop the save.
                    File file = new File(APP_THUMB_DIR_PATH + ".nomedia");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    FileOutputStream fos = null;
                    try {
                        path = APP_THUMB_DIR_PATH + name + ".png";
                        fos = new FileOutputStream(path);
                        // PNG is lossless, so the quality value 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        path = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        path = null;
                    } finally {
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed close also reports failure, since the file may be
                                // incomplete.
                                path = null;
                            }

                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * 加入缓存
     */
    final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced. The null check matters because LruCache
        // rejects null values.
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 从内存缓存中读取图片
     */
    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Called on the main thread by the handler after an asynchronous load started by loadAppIcon.
     */
    public interface LoadIconCallBack {

        /**
         * 加载缩略图完成
         */
        void onIconLoader(Bitmap bitmap, String path);
    }

    /**
     * Receives the full sorted list of user apps, not only the changed ones, and only when an
     * update found changes.
     */
    public interface OnAppQueryResultListener {
        void onAppQueryFinish(List<AppBean> systemAppList);
    }

    /**
     * Carries the callback, key and loaded bitmap from the worker thread to the handler inside one
     * Message.
     */
    class RequestHolder {
        Bitmap mBitmap;
        LoadIconCallBack mCallBack;
        String mPath;
    }
}
